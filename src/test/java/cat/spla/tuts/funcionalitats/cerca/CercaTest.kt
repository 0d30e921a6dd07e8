package cat.spla.tuts.funcionalitats.cerca

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Feina 11: la cerca, amb les tendències abans d'escriure, la consulta per tipus, seguir i actuar. */
@RunWith(AndroidJUnit4::class)
// Més alçada perquè hi càpiguen les files; l'amplada no es toca: amb una amplada fixada, un diàleg amb un
// camp de text no arriba mai a repòs sota Robolectric.
@Config(qualifiers = "h891dp")
class CercaTest : ProvaDeFeina() {

    private fun obreLaCerca() {
        obre("marta")
        espera(hasText("Notificacions"))
        compose.onNodeWithText("Cerca").performClick()
    }

    private fun cerques() = servidor.peticions().count { it.url.encodedPath == "/api/v2/search" }

    @Test
    fun mostraTendenciesCercaPerTipusSegueixIActuaSobreElsResultats() {
        obreLaCerca()
        // Sense consulta: tuts, etiquetes, enllaços i comptes suggerits en tendència.
        espera(hasText("Fil sobre #programacio", substring = true))
        compose.onNodeWithText("Etiquetes").performClick()
        espera(hasText("#programacio"))
        compose.onNodeWithText("Notícies").performClick()
        espera(hasText("Calçotada popular a Valls"))
        compose.onNodeWithText("Persones").performClick()
        espera(hasText("Anna Roca"))
        // Segueix un compte suggerit.
        compose.onNode(hasText("Segueix") and hasAnyAncestor(hasText("Anna Roca"))).performClick()
        esperaQue { servidor.relacio("marta", "anna").following }

        // Consulta de persones.
        compose.onNode(hasSetTextAction()).performTextInput("jordi")
        espera(hasText("@jordi"))
        // Consulta d'etiquetes.
        compose.onNodeWithText("Etiquetes").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("music")
        espera(hasText("#musica"))
        // Consulta de tuts, i un resultat afavorit i impulsat.
        compose.onNodeWithText("Tuts").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("calçotada")
        espera(hasText("vens dissabte a la calçotada", substring = true))
        val tut = servidor.tutsDe("laia").first { "calçotada" in it.text }
        compose.onNode(hasContentDescription("Afegeix als favorits")).performClick()
        compose.onNode(hasContentDescription("Impulsa")).performClick()
        val marta = servidor.compte("marta")!!.id
        esperaQue {
            synchronized(servidor.estat) { servidor.estat.favorits.any { it.idCompte == marta && it.sobre == tut.id } } &&
                servidor.tutsDe("marta").any { it.impulsDe == tut.id }
        }
    }

    @Test
    fun unaConsultaBuidaNoEnviaResINoTreuLesTendencies() {
        obreLaCerca()
        espera(hasText("Fil sobre #programacio", substring = true))
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        Thread.sleep(1_500)
        compose.waitForIdle()
        assertEquals(0, cerques())
        compose.onNodeWithText("Fil sobre #programacio", substring = true).assertExists()
    }
}
