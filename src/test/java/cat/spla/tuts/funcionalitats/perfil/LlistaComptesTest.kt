package cat.spla.tuts.funcionalitats.perfil

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.swipeUp
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import cat.spla.tuts.stubs.RelacioDeProva
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

/**
 * Feina 9: les llistes de comptes (qui ha afavorit un tut, seguidors amb més en arribar al final,
 * silenciats i bloquejats) i els seus interruptors, fins al servidor.
 */
@RunWith(AndroidJUnit4::class)
class LlistaComptesTest : ProvaDeFeina() {

    private fun esperaText(text: String, temps: Long = 20_000) = try {
        compose.waitUntil(temps) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        ShadowLog.stream = System.out
        compose.onRoot().printToLog("PANTALLA")
        throw e
    }

    /** Tria [opcio] al menú del compte [usuari] i espera que el servidor en tingui la relació que compleix [fet]. */
    private fun tria(usuari: String, opcio: String, fet: (RelacioDeProva) -> Boolean) {
        compose.onNodeWithContentDescription("Opcions de $usuari").performClick()
        compose.onNodeWithText(opcio).performClick()
        compose.waitUntil(20_000) { fet(servidor.relacio("marta", usuari)) }
    }

    @Test
    fun mostraLesLlistesDeComptesEnCarregaMesIAlternaLesRelacions() {
        // Més seguidors que els d'una pàgina: els més antics (el Jordi, el Pau) arriben en carregar-ne més.
        synchronized(servidor.estat) {
            val marta = servidor.estat.perUsuari("marta")!!
            repeat(45) { servidor.estat.segueixCompte(servidor.estat.creaCompte("seguidor$it", "Seguidor $it"), marta) }
        }
        obre("marta")
        compose.onNodeWithText("Perfil").performClick()
        esperaText("Programadora i amant dels calçots.")

        // Qui ha afavorit el tut fixat.
        val fixat = hasText("Fil sobre #programacio", substring = true)
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(fixat)
        compose.onNode(hasContentDescription("Més opcions") and hasParent(fixat)).performClick()
        compose.onNodeWithText("Favorits").performClick()
        esperaText("Núria Camps")
        compose.onNodeWithText("Laia Soler").assertExists()
        compose.onNodeWithText("Jordi Vila").assertExists()
        compose.onNodeWithContentDescription("Enrere").performClick()

        // Els seguidors, fins al final.
        compose.onNodeWithText("Seguidors").performClick()
        esperaText("Seguidor 44")
        val llista = compose.onNode(hasScrollToIndexAction())
        compose.waitUntil(20_000) {
            llista.performTouchInput { swipeUp() }
            compose.onAllNodes(hasText("Jordi Vila")).fetchSemanticsNodes().isNotEmpty()
        }
        tria("jordi", "Silencia") { it.muting }
        tria("jordi", "Avisa'm quan publiqui") { it.notifying }
        tria("jordi", "Amaga els impulsos") { !it.showingReblogs }
        tria("jordi", "Deixa de seguir") { !it.following }
        tria("jordi", "Bloqueja") { it.blocking }
        // El Pau té el compte tancat: seguir-lo és una sol·licitud, i el mateix toc la retira.
        llista.performScrollToNode(hasText("Pau Ferrer"))
        tria("pau", "Segueix") { it.requested }
        tria("pau", "Retira la sol·licitud") { !it.requested && !it.following }
        compose.onNodeWithContentDescription("Enrere").performClick()

        // Silenciats i bloquejats, des del menú de més opcions.
        compose.onAllNodesWithContentDescription("Més opcions").onLast().performClick()
        compose.onNodeWithText("Silenciats").performClick()
        esperaText("El temps")
        compose.onNodeWithText("Jordi Vila").assertExists()
        compose.onNodeWithText("Bloquejats").performClick()
        esperaText("Molest")
        tria("molest", "Desbloqueja") { !it.blocking }
    }
}
