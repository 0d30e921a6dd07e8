package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Feina 13: la timeline d'una etiqueta i la d'una llista d'etiquetes, amb més en arribar al final, i seguir l'etiqueta. */
@RunWith(AndroidJUnit4::class)
// Més alçada perquè hi càpiguen les files; l'amplada no es toca: amb una amplada fixada, un diàleg amb un
// camp de text no arriba mai a repòs sota Robolectric.
@Config(qualifiers = "h891dp")
class EtiquetaTest : ProvaDeFeina() {

    private fun seguida(nom: String) = synchronized(servidor.estat) {
        val marta = servidor.estat.perUsuari("marta")!!.id
        servidor.estat.etiquetesSeguides.any { it.idCompte == marta && it.sobre.equals(nom, ignoreCase = true) }
    }

    /** Obre l'app i, des de la cerca d'etiquetes, busca #diari. */
    private fun cercaDiari() {
        obre("marta")
        espera(hasText("Notificacions"))
        compose.onNodeWithText("Cerca").performClick()
        compose.onNodeWithText("Etiquetes").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("diari")
        espera(hasText("#diari"))
    }

    /** Baixa fins al final de la timeline: la pàgina següent hi ha de dur [mesAntic]. */
    private fun carregaMesFins(mesAntic: String) {
        val llista = compose.onNode(hasScrollToIndexAction())
        llista.performScrollToIndex(39)
        esperaQue { servidor.peticions().any { it.url.encodedPath == "/api/v1/timelines/tag/diari" && it.url.queryParameter("max_id") != null } }
        esperaQue { runCatching { llista.performScrollToNode(hasText(mesAntic, substring = true)) }.isSuccess }
    }

    @Test
    fun obreLaTimelineDUnaEtiquetaIDUnaLlistaCarregaMesISegueixLEtiqueta() {
        // 45 tuts amb #diari: més d'una pàgina (40).
        synchronized(servidor.estat) {
            val jordi = servidor.estat.perUsuari("jordi")!!
            (1..20).forEach { servidor.estat.publica(jordi, "Nota extra $it #diari") }
        }
        cercaDiari()
        compose.onNodeWithText("#diari").performClick()
        espera(hasText("Nota extra 20 #diari", substring = true))
        carregaMesFins("Nota 1 del dia #diari")

        // Segueix l'etiqueta des de la seva timeline.
        compose.onNodeWithText("Segueix").performClick()
        esperaQue { seguida("diari") }
        espera(hasText("Deixa de seguir"))

        // Una llista amb #diari com a etiqueta principal, des de la pantalla d'etiquetes.
        compose.onNodeWithContentDescription("Enrere").performClick()
        espera(hasText("Notificacions"))
        compose.onNode(hasContentDescription("Més opcions") and hasClickAction() and !hasAnyAncestor(hasScrollAction()))
            .performClick()
        compose.onNode(hasText("Etiquetes") and hasAnyAncestor(isPopup())).performClick()
        compose.onNodeWithText("Llistes").performClick()
        compose.onNodeWithContentDescription("Afegeix").performClick()
        compose.onNode(hasSetTextAction() and hasText("p. ex. Ciència")).performTextInput("Notes")
        compose.onNode(hasSetTextAction() and hasText("Etiqueta")).performTextInput("diari")
        compose.onNodeWithText("Desa").performClick()
        espera(hasText("Notes"))
        compose.onNodeWithText("Notes").performClick()
        espera(hasText("Nota extra 20 #diari", substring = true))
        compose.onNodeWithText("Notes").assertExists()
        compose.onNodeWithText("Segueix").assertDoesNotExist()
        compose.onNodeWithText("Deixa de seguir").assertDoesNotExist()
        carregaMesFins("Nota 1 del dia #diari")
    }

    @Test
    fun siLaTimelineDeLEtiquetaNoEsPotCarregarEsTornaAProvar() {
        cercaDiari()
        compose.waitForIdle()
        // Els tuts de l'etiqueta i el seu seguiment fallen.
        servidor.fallaLaPropera(500, vegades = 2)
        compose.onNodeWithText("#diari").performClick()
        val reintenta = hasText("Torna-ho a provar") and hasClickAction()
        espera(reintenta)
        compose.onNode(reintenta).performClick()
        espera(hasText("Nota 25 del dia #diari", substring = true))
    }
}
