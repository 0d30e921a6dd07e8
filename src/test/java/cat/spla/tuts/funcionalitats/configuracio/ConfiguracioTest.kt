/*
 * Opens the app as marta and records the defaults: 14 sp text and a visible play button on the
 * video post. It then changes every setting from the accounts menu: dark theme, green accent, 18
 * sp text, video autoplay, in-app links, and clearing the cache, with a cancel checked before the
 * real clear. The About screen must show the package's version and the accent colour. The test
 * then closes the activity and reopens it without saving an account again, and checks that each
 * setting still takes effect. It checks text size and colour, the link span colour, that no play
 * button remains, and how a link is opened.
 */
package cat.spla.tuts.funcionalitats.configuracio

import android.app.Application
import android.content.Intent
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.content.pm.PackageInfoCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import cat.spla.tuts.interficie.tema.AccentTriat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Feina 17: la configuració (tema, accent, mida del text, enllaços, reproducció automàtica,
 * memòria cau) canvia el que fa l'app i es conserva en tornar-la a obrir; «Quant a» en mostra el nom i la versió.
 */
@RunWith(AndroidJUnit4::class)
class ConfiguracioTest : ProvaDeFeina() {

    private val tutAmbVideo = "Good morning from the concert!"

    private fun esperaText(text: String, temps: Long = 20_000) = compose.waitUntil(temps) {
        compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * GetTextLayoutResult fills the passed list with the layout of the first matching node.
     * Without exacte the text matches as a substring, so a longer post body also matches.
     */
    private fun disposicio(text: String, exacte: Boolean = false): TextLayoutResult {
        val resultats = mutableListOf<TextLayoutResult>()
        compose.onAllNodes(hasText(text, substring = !exacte), useUnmergedTree = true).onFirst()
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(resultats) }
        return resultats.first()
    }

    /** El botó de l'avatar, a l'esquerra del selector de timelines. */
    private fun obreMenuComptes() =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasAnyDescendant(hasText("Federada")))).onFirst().performClick()

    private fun midaDeLaCache(): Long {
        // The cache size label is only found once it has loaded. Waiting here lets every caller
        // read a settled value.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("(imatges:", substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        val text = compose.onNode(hasText("(imatges:", substring = true), useUnmergedTree = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString()
        // Takes the leading number and unit. For a label starting "1,5 MB (imatges: …)", nombre is
        // "1,5" and unitat is "MB", which gives 1.5 × 1e6 = 1 500 000 bytes. An unknown unit fails
        // with the whole label in the message.
        val (nombre, unitat) = Regex("""^([\d.,]+)\s*(\S+)""").find(text)!!.destructured
        val factor = mapOf("B" to 1.0, "byte" to 1.0, "kB" to 1e3, "MB" to 1e6, "GB" to 1e9)[unitat] ?: error("unitat: $text")
        return (nombre.replace(',', '.').toDouble() * factor).toLong()
    }

    @Test
    fun canviaLaConfiguracioIEsConservaEnTornarAObrir() {
        val primera = obre("marta")
        esperaText(tutAmbVideo)
        // 14 sp is the body size before any setting changes, and the baseline for the 18 sp check
        // after reopening.
        assertEquals(14f, disposicio(tutAmbVideo).layoutInput.style.fontSize.value)
        compose.onNodeWithContentDescription("Reprodueix", useUnmergedTree = true).assertExists()

        obreMenuComptes()
        compose.onNodeWithText("Configuració").performClick()
        compose.onNodeWithText("Fosc").performClick()
        compose.onNodeWithContentDescription("Verd").performClick()
        // The only node with a SetProgress action is the text size control. Setting it to 18 is
        // what the reopened app must reflect.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(18f) }
        compose.onNodeWithText("Reprodueix els vídeos automàticament").performScrollTo().performClick()
        compose.onNodeWithText("Obre els enllaços dins de l'aplicació").performScrollTo().performClick()

        // La memòria cau: la mida es mostra; cancel·lar no esborra res, i esborrar-la l'encongeix.
        val abans = midaDeLaCache()
        assertTrue(abans > 0)
        compose.onNodeWithText("Esborra").performScrollTo().performClick()
        compose.onNode(hasText("Cancel·la") and hasAnyAncestor(isDialog())).performClick()
        // Cancelling the dialog must leave the size byte-for-byte equal to the reading taken
        // before.
        assertEquals(abans, midaDeLaCache())
        compose.onNodeWithText("Esborra").performClick()
        compose.onNode(hasText("Esborra") and hasAnyAncestor(isDialog())).performClick()
        // Clearing finishes later, so each poll re-reads the label until the size falls below the
        // earlier reading.
        compose.waitUntil(20_000) { midaDeLaCache() < abans }

        // Quant a: el nom (amb el color d'èmfasi triat, en fosc) i la versió.
        compose.onNodeWithText("Quant a Tuts").performScrollTo().performClick()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val paquet = app.packageManager.getPackageInfo(app.packageName, 0)
        // The expected label is built from the installed package's own version name and long
        // version code, so it follows whatever the build sets.
        esperaText("Versió ${paquet.versionName ?: ""} (${PackageInfoCompat.getLongVersionCode(paquet)})")
        assertEquals(AccentTriat.VERD.fosc, disposicio("Tuts", exacte = true).layoutInput.style.color)
        compose.onNodeWithContentDescription("Enrere").performClick()
        compose.onNodeWithContentDescription("Enrere").performClick()

        // Es torna a obrir l'app: tot es conserva i es nota.
        primera.close()
        // The account saved on the first opening is still stored, so passing null opens it
        // straight to the timeline with the persisted settings.
        obre(usuari = null)
        esperaText(tutAmbVideo)
        val tut = disposicio(tutAmbVideo)
        assertEquals(18f, tut.layoutInput.style.fontSize.value)
        // Luminance above 0.5 means light text, as the dark theme chosen earlier would give.
        assertTrue(tut.layoutInput.style.color.luminance() > 0.5f)
        // The post's only span style is the #musica link. It must use the dark variant of the
        // green accent.
        assertEquals(AccentTriat.VERD.fosc, tut.layoutInput.text.spanStyles.single().item.color) // l'enllaç #musica
        // With autoplay on, the video's play button has to disappear, so the test waits until no
        // node is described as "Reprodueix".
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasContentDescription("Reprodueix"), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
        }
        // The node with a scroll-to-index action is the timeline list. Scrolling brings the post
        // with the /pagina link into composition before it is clicked.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Article interessant", substring = true))
        compose.onAllNodes(hasText("Article interessant", substring = true), useUnmergedTree = true).onFirst()
            .performFirstLinkClick { (it.item as? LinkAnnotation.Url)?.url?.endsWith("/pagina") == true }
        val obert = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, obert.action)
        assertTrue(obert.dataString!!.endsWith("/pagina"))
        // CustomTabsIntent.Builder always puts EXTRA_SESSION, so its absence shows that the link
        // was opened as a plain VIEW intent rather than a Custom Tab after the links setting was
        // toggled.
        assertFalse(obert.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }
}
