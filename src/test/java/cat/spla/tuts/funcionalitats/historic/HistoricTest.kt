/*
 * Checks the edit-history entry in a tut's menu on the home timeline. obreElMenuDe waits for the
 * timeline to load, scrolls to the menu button inside the wanted tut and opens it. The first test
 * finds the edited tut's id on the server, opens its history, checks the order of the versions and
 * checks that the history endpoint was requested. The second test opens the menu of an unedited
 * tut and expects no history entry.
 */
package cat.spla.tuts.funcionalitats.historic

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Feina 7: el menú d'un tut editat obre l'historial amb la versió original i l'editada. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class HistoricTest : ProvaDeFeina() {


    /** Obre el menú del tut que diu [text], a la timeline d'inici. */
    private fun obreElMenuDe(text: String) {
        val tut = hasText(text, substring = true)
        // The seeded thread text is used as the sign that the timeline has loaded.
        compose.waitUntil(20_000) { hiHa(hasScrollToNodeAction()) && hiHa(hasText("avui parlem de Kotlin", substring = true)) }
        // The ancestor match picks the menu button of the tut with this text, not of any other
        // row.
        val menu = hasContentDescription("Més opcions") and hasAnyAncestor(tut)
        desplacaFins(menu)
        compose.onNode(menu).performClick()
    }

    @Test
    fun elMenuDUnTutEditatObreLesSevesVersions() {
        val id = servidor.tutsDe("jordi").first { "ja corregida" in it.text }.id
        obre("marta")
        obreElMenuDe("Primera versió del text, ja corregida")
        compose.onNodeWithText("Historial d'edicions").performClick()

        // Les dues versions, la darrera a dalt, sota el títol de l'historial.
        compose.waitUntil(20_000) { hiHa(hasText("Primera versio del text")) }
        compose.onNodeWithText("Historial d'edicions").assertExists()
        compose.onNodeWithText("Original").assertExists()
        compose.onNodeWithText("Editat").assertExists()
        // A smaller top coordinate means higher on screen, so the edited version must come above
        // the original.
        val editada = compose.onNodeWithText("Primera versió del text, ja corregida").fetchSemanticsNode().boundsInRoot.top
        val original = compose.onNodeWithText("Primera versio del text").fetchSemanticsNode().boundsInRoot.top
        assertTrue(editada < original)
        check(servidor.peticions().any { it.url.encodedPath == "/api/v1/statuses/$id/history" })
    }

    @Test
    fun unTutSenseEdicionsNoOfereixHistorial() {
        obre("marta")
        obreElMenuDe("Hola @marta, vens dissabte")
        // The wait makes sure the menu is open; otherwise the absence check could pass before the
        // menu appears.
        compose.waitUntil(10_000) { hiHa(hasText("Afegeix als marcadors")) }
        compose.onNodeWithText("Historial d'edicions").assertDoesNotExist()
    }
}
