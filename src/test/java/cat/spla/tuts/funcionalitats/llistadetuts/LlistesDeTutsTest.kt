/*
 * Checks the quotes, bookmarks and favourites lists. The main test opens the quotes of the
 * thread's root tut and then the bookmarks. It then adds 45 favourites so the seeded favourite
 * only arrives with a later page, and scrolls to trigger that page. It also checks that a request
 * carrying max_id was made. The second test removes the only favourite from its list and expects
 * the empty message, with no favourite of marta left on the server.
 */
package cat.spla.tuts.funcionalitats.llistadetuts

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Feina 10: favorits (amb la pàgina següent), marcadors i cites d'un tut. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class LlistesDeTutsTest : ProvaDeFeina() {

    /**
     * The first scrollable node is taken, so the match does not fail when more than one is
     * present.
     */
    private fun llista() = compose.onAllNodes(hasScrollToNodeAction())[0]

    /** Obre una opció del menú «Més opcions» flotant de les pestanyes. */
    private fun obreDelMenuMes(opcio: String) {
        // Leaving out buttons nested in a clickable element keeps the per-tut menus out of the
        // match, so only the floating menu button is clicked.
        compose.onNode(hasContentDescription("Més opcions") and hasClickAction() and !hasAnyAncestor(hasClickAction()))
            .performClick()
        compose.onNodeWithText(opcio).performClick()
    }

    @Test
    fun mostraCitesMarcadorsIFavoritsAmbLaPaginaSeguent() {
        obre("marta")
        val arrel = hasText("avui parlem de Kotlin", substring = true)
        // Cites: el botó de cites del tut del fil.
        compose.waitUntil(20_000) { hiHa(hasScrollToNodeAction()) && hiHa(arrel) }
        val cites = hasContentDescription("Cites") and hasAnyAncestor(arrel)
        desplacaFins(cites)
        compose.onAllNodes(cites)[0].performClick()
        compose.waitUntil(20_000) { hiHa(hasText("Mireu quin fil més bo!")) }
        compose.onNodeWithContentDescription("Enrere").performClick()

        // Marcadors.
        obreDelMenuMes("Marcadors")
        compose.waitUntil(20_000) { hiHa(hasText("Good morning from the concert!", substring = true)) }
        compose.onNodeWithContentDescription("Enrere").performClick()

        // Favorits: 45 més, que no caben en una pàgina; el de la llavor, el més antic, arriba amb la segona.
        synchronized(servidor.estat) {
            val e = servidor.estat
            val jordi = e.perUsuari("jordi")!!
            val marta = e.perUsuari("marta")!!
            // Each new tut is published by jordi and marked favourite by marta, under the state
            // lock.
            for (i in 1..45) e.marcaFavorit(marta, e.publica(jordi, "Favorit $i"))
        }
        obreDelMenuMes("Favorits")
        compose.waitUntil(20_000) { hiHa(hasText("Favorit 45")) }
        // Scrolling to Favorit 6 moves toward the end of the first page, so the next page can be
        // requested.
        llista().performScrollToNode(hasText("Favorit 6"))
        // performScrollToNode throws while Bon dia! has not loaded, so runCatching turns each
        // attempt into a retry until the later page arrives.
        compose.waitUntil(20_000) {
            runCatching { llista().performScrollToNode(hasText("Bon dia!", substring = true)) }.isSuccess
        }
        compose.onNode(hasText("Favorit 1")).assertExists()
        // A favourites request with max_id shows that the later entries came from a paged request,
        // not from the first response.
        check(servidor.peticions().any { it.url.encodedPath == "/api/v1/favourites" && it.url.queryParameter("max_id") != null })
    }

    @Test
    fun treureUnFavoritDesDeLaLlistaElTreuDeLaLlista() {
        obre("marta")
        compose.waitUntil(20_000) { hiHa(hasText("avui parlem de Kotlin", substring = true)) }
        obreDelMenuMes("Favorits")
        val bonDia = hasText("Bon dia!", substring = true)
        compose.waitUntil(20_000) { hiHa(bonDia) }
        // The button is matched by its label inside the Bon dia! row, and tapping it should remove
        // the tut from the favourites list.
        compose.onNode(hasContentDescription("Afegeix als favorits") and hasAnyAncestor(bonDia)).performClick()
        compose.waitUntil(20_000) { hiHa(hasText("Encara no tens cap favorit.")) }
        val marta = servidor.compte("marta")!!
        check(synchronized(servidor.estat) { servidor.estat.favorits.none { it.idCompte == marta.id } })
    }
}
