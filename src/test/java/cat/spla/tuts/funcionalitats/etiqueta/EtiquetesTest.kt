/*
 * Drives the tag screens as the user marta through the Compose UI and checks each action against
 * the in-memory server state. The helper that opens the tag screen goes through the tabs' floating
 * menu. The seguides and destacades helpers read the followed and featured tags from
 * servidor.estat while holding its lock, and afegeix fills in and confirms the add dialog. The
 * main test walks the Seguint, Destacades and Llistes tabs in that order. It then closes the first
 * app instance, reopens the app and deletes the list. The second test checks that a name made only
 * of spaces and # leaves the add button disabled.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Feina 12: etiquetes en tendència, seguides i destacades, i les llistes d'etiquetes locals. */
@RunWith(AndroidJUnit4::class)
// Més alçada perquè hi càpiguen les files; l'amplada no es toca: amb una amplada fixada, un diàleg amb un
// camp de text no arriba mai a repòs sota Robolectric.
@Config(qualifiers = "h891dp")
class EtiquetesTest : ProvaDeFeina() {

    /** Des de les pestanyes, pel menú de més opcions. */
    private fun obreLesEtiquetes() {
        espera(hasText("Notificacions"))
        // The filter leaves out any Més opcions button inside a scrollable container, so only the
        // tabs' own button matches; onNode fails when more than one node matches.
        compose.onNode(hasContentDescription("Més opcions") and hasClickAction() and !hasAnyAncestor(hasScrollAction()))
            .performClick()
        compose.onNodeWithText("Etiquetes").performClick()
        espera(hasText("Tendència"))
    }

    /**
     * The name is compared ignoring case, so a tag entered as #Kotlin is found by
     * seguides("kotlin"); the !! throws if the seeded user marta is missing.
     */
    private fun seguides(nom: String) = synchronized(servidor.estat) {
        val marta = servidor.estat.perUsuari("marta")!!.id
        servidor.estat.etiquetesSeguides.any { it.idCompte == marta && it.sobre.equals(nom, ignoreCase = true) }
    }

    /**
     * This is the same lookup as seguides, but over the featured tags.
     */
    private fun destacades(nom: String) = synchronized(servidor.estat) {
        val marta = servidor.estat.perUsuari("marta")!!.id
        servidor.estat.etiquetesDestacades.any { it.idCompte == marta && it.sobre.equals(nom, ignoreCase = true) }
    }

    /**
     * The content description opens the dialog, and the clickable node with the text Afegeix is
     * its confirm button; the field is matched by the text it currently shows.
     */
    private fun afegeix(nom: String) {
        compose.onNodeWithContentDescription("Afegeix").performClick()
        compose.onNode(hasSetTextAction() and hasText("Nom de l'etiqueta")).performTextInput(nom)
        compose.onNode(hasText("Afegeix") and hasClickAction()).performClick()
    }

    @Test
    fun segueixDestacaIDesaLlistesDEtiquetes() {
        val primera = obre("marta")
        obreLesEtiquetes()
        espera(hasText("#programacio"))

        // Seguides: en segueix una de nova i en deixa una altra.
        compose.onNodeWithText("Seguint").performClick()
        espera(hasText("#musica"))
        // The name is typed with a leading # and a capital letter, yet the screen is expected to
        // show #kotlin, so the name must be stored lowercase and without a doubled #.
        afegeix("#Kotlin")
        esperaQue { seguides("kotlin") }
        espera(hasText("#kotlin"))
        // Matching on the #musica ancestor picks the unfollow button of that row, not of any other
        // tag.
        compose.onNode(hasText("Deixa de seguir") and hasAnyAncestor(hasText("#musica"))).performClick()
        // The wait covers both sides: the server has dropped the follow and no #musica node is
        // left on screen.
        esperaQue { !seguides("musica") && compose.onAllNodes(hasText("#musica")).fetchSemanticsNodes().isEmpty() }

        // Destacades: en destaca una i en treu una altra.
        compose.onNodeWithText("Destacades").performClick()
        espera(hasText("#programacio"))
        // This time the name has no #, and the tag should still show as #kotlin.
        afegeix("kotlin")
        esperaQue { destacades("kotlin") }
        espera(hasText("#kotlin"))
        compose.onNode(hasText("Treu") and hasAnyAncestor(hasText("#programacio"))).performClick()
        esperaQue { !destacades("programacio") && compose.onAllNodes(hasText("#programacio")).fetchSemanticsNodes().isEmpty() }

        // Llistes: es crea i s'edita una llista.
        compose.onNodeWithText("Llistes").performClick()
        espera(hasText("No tens cap llista."))
        compose.onNodeWithContentDescription("Afegeix").performClick()
        espera(hasText("Llista nova"))
        compose.onNode(hasSetTextAction() and hasText("p. ex. Ciència")).performTextInput("Ciutat")
        // The tag typed as #Barcelona is expected back as #barcelona.
        compose.onNode(hasSetTextAction() and hasText("Etiqueta")).performTextInput("#Barcelona")
        compose.onNodeWithText("Desa").performClick()
        espera(hasText("Ciutat"))
        compose.onNodeWithText("#barcelona").assertExists()
        compose.onNodeWithContentDescription("Edita la llista").performClick()
        // The name field is found by its current value, Ciutat, and its whole text is replaced.
        compose.onNode(hasSetTextAction() and hasText("Ciutat")).performTextReplacement("Ciutat i platja")
        compose.onNodeWithText("Desa").performClick()
        espera(hasText("Ciutat i platja"))

        // La llista es conserva en tornar a obrir l'app, i s'esborra.
        primera.close()
        // The first instance is closed before reopening, so the list found next can only come from
        // what was kept, not from the old screen.
        obre(null)
        obreLesEtiquetes()
        compose.onNodeWithText("Llistes").performClick()
        espera(hasText("Ciutat i platja"))
        compose.onNodeWithContentDescription("Edita la llista").performClick()
        // Elimina is scrolled into view first, because performClick needs the node to be
        // displayed.
        compose.onNodeWithText("Elimina").performScrollTo().performClick()
        espera(hasText("No tens cap llista."))
    }

    @Test
    fun unNomDEtiquetaBuitNoEsPotAfegir() {
        obre("marta")
        obreLesEtiquetes()
        compose.onNodeWithText("Seguint").performClick()
        compose.onNodeWithContentDescription("Afegeix").performClick()
        // The input holds only spaces and a #, which this test treats as an empty name.
        compose.onNode(hasSetTextAction() and hasText("Nom de l'etiqueta")).performTextInput(" # ")
        compose.onNode(hasText("Afegeix") and hasClickAction()).assertIsNotEnabled()
    }
}
