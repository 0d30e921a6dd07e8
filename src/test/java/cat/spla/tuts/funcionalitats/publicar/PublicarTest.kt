/*
 * Tests the post composer end to end: each test opens the app as an account, reaches the composer
 * (the floating button, a thread's reply button or a post's "Edita" menu item), fills it in and
 * taps "Publica" or "Desa", then polls the test server until the new or edited post shows up
 * before checking its fields. Photo picking needs a fixed order: imatgeALaCache writes the file
 * first, the test taps "Afegeix imatges", and only then does triaAlSelector answer the launch that
 * tap recorded. After each check of the server, esperaQueEsTanqui waits for the composer to go
 * away before looking for the post on screen.
 */
package cat.spla.tuts.funcionalitats.publicar

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ActivitatPrincipal
import cat.spla.tuts.ProvaDeFeina
import androidx.test.core.app.ActivityScenario
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Feina 15: escriure i publicar un tut (amb tot el que porta), respondre des d'un fil i editar-ne un de propi. */
@RunWith(AndroidJUnit4::class)
// Només l'alçada: amb una amplada fixada, un camp de text dins d'un diàleg no deixa mai Compose inactiu
// sota Robolectric (robolectric/robolectric#8460).
@Config(qualifiers = "h891dp")
class PublicarTest : ProvaDeFeina() {

    /** El compositor s'ha tancat: ja no hi ha cap camp de text. */
    private fun esperaQueEsTanqui() = compose.waitUntil(20_000) { !hiHa(hasSetTextAction()) }
    /**
     * Polls until a node with exactly this text exists and is enabled, for example "Publica" once
     * the text is back under the limit.
     */
    private fun esperaActiu(text: String) = compose.waitUntil(20_000) {
        // assertIsEnabled throws when the node is missing, disabled or matched more than once, and
        // runCatching turns that into false so waitUntil keeps polling instead of failing at once.
        runCatching { compose.onNodeWithText(text).assertIsEnabled() }.isSuccess
    }

    /**
     * El botó flotant de tut nou de la timeline d'inici. La seva icona no porta descripció («Tut nou»
     * és a ComposableSingletons$PantallaTimelineKt, sense fer servir): és el botó sense nom que no és a
     * la barra de dalt.
     */
    private val botoTutNou = hasContentDescription("Tut nou") or (
        SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
            SemanticsMatcher("fora de la barra de dalt") { it.boundsInRoot.top > 200f })

    /** Una imatge PNG petita a la memòria cau de l'app, servida pel FileProvider de l'app. */
    private fun imatgeALaCache(): Uri {
        // The application context is what owns the cache directory and the provider authority.
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        // mkdirs creates the "imatges" folder first; without it ImageIO.write could not create the
        // file. parentFile is non-null because the relative path has a folder part.
        val fitxer = File(app.cacheDir, "imatges/calcot.png").apply { parentFile!!.mkdirs() }
        // Writes an 8×6 all-black RGB image as PNG with the JVM's javax.imageio, since the test
        // runs on the JVM.
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", fitxer)
        // FileProvider.getUriForFile gives a content Uri and throws if the authority or the file's
        // folder isn't configured for that provider.
        return FileProvider.getUriForFile(app, "cat.spla.tuts.fitxers", fitxer)
    }

    /** El selector de fotos d'Android: respon la petició pendent amb [uri]. */
    private fun triaAlSelector(escenari: ActivityScenario<ActivitatPrincipal>, uri: Uri) {
        // onActivity runs the block on the main thread with the live activity of the scenario
        // returned by obre.
        escenari.onActivity { activitat ->
            val ombra = shadowOf(activitat)
            // Takes the launch for a result that the shadow recorded, so this must run after the
            // tap on "Afegeix imatges".
            val peticio = ombra.nextStartedActivityForResult
            // Checks that the app asked for the system photo picker and not some other activity.
            assertEquals(MediaStore.ACTION_PICK_IMAGES, peticio.intent.action)
            // Sends back RESULT_OK with the Uri as the data, as the picker does for a single
            // chosen image.
            ombra.receiveResult(peticio.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    @Test
    fun publicaUnTutAmbMencioAvisVisibilitatIdiomaImatgeIEnllac() {
        // The image is made before the app opens, so the Uri is ready when the picker is answered.
        val uri = imatgeALaCache()
        // The scenario is kept because triaAlSelector needs its activity.
        val escenari = obre("marta")
        espera(hasText("Marta Puig"))
        compose.onNode(botoTutNou).performClick()

        espera(hasText("Què vols dir?"))
        // Una imatge del selector de fotos, amb la seva descripció.
        compose.onNodeWithContentDescription("Afegeix imatges").performClick()
        triaAlSelector(escenari, uri)
        // First waits for the upload request to reach the server's media endpoint.
        compose.waitUntil(20_000) { servidor.peticions().any { it.url.encodedPath == "/api/v2/media" } }
        // Then waits for every progress indicator to go, so the thumbnail is no longer uploading
        // when it is tapped.
        compose.waitUntil(20_000) { !hiHa(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)) }
        // The thumbnail is the clickable node with the "Treu la imatge" button as a child; tapping
        // it opens the description editor.
        compose.onNode(hasClickAction() and hasAnyChild(hasContentDescription("Treu la imatge"))).performClick()
        compose.onNode(hasSetTextAction() and hasText("Descriu la imatge per a qui no la pot veure"))
            .performTextInput("Un calçot a la graella")
        compose.onNodeWithText("Desa").performClick()
        // The "ALT" badge shows the description was kept.
        espera(hasText("ALT"))

        // El text, amb una menció triada dels suggeriments.
        compose.onNode(hasSetTextAction() and hasText("Què vols dir?")).performTextInput("Hola @jo")
        // Typing "@jo" brings up account suggestions, and Jordi Vila is one of them.
        espera(hasText("Jordi Vila"))
        compose.onNodeWithText("Jordi Vila").performClick()
        // Choosing the suggestion completes the handle, so the field is matched by substring; the
        // link is then added after it.
        val campDelText = hasSetTextAction() and hasText("Hola @jordi", substring = true)
        // The link points at the test server, which lets the preview below be fetched from it.
        compose.onNode(campDelText).performTextInput("mira ${servidor.url}/pagina")
        // La previsualització de l'enllaç.
        espera(hasText("Calçotada popular a Valls"))

        // Avís de contingut, visibilitat i idioma.
        compose.onNodeWithContentDescription("Avís de contingut").performClick()
        // The content warning field only appears after the toggle above.
        compose.onNode(hasSetTextAction() and hasText("Avís de contingut")).performTextInput("Calçots")
        compose.onNodeWithContentDescription("Visibilitat: Públic").performClick()
        compose.onNodeWithText("No llistat").performClick()
        // The language button shows the device language code in upper case, for example "EN" on an
        // English device.
        compose.onNodeWithText(java.util.Locale.getDefault().language.uppercase()).performClick()
        // performScrollTo because "Catalan" may be off screen in the language list.
        compose.onNodeWithText("Catalan").performScrollTo().performClick()
        // The button now reads "CA", showing the choice took effect.
        espera(hasText("CA"))

        compose.onNodeWithText("Publica").performClick()

        // Publicat, amb tot el que s'hi ha posat, i a la timeline.
        compose.waitUntil(20_000) { servidor.tutsDe("marta").first().text.startsWith("Hola @jordi") }
        // The wait above already relied on first() being the post just published.
        val tut = servidor.tutsDe("marta").first()
        // The handle and the link end up separated by a space in the stored text.
        assertEquals("Hola @jordi mira ${servidor.url}/pagina", tut.text)
        assertEquals("Calçots", tut.avis)
        // "unlisted" is the API value for the "No llistat" choice.
        assertEquals("unlisted", tut.visibilitat)
        assertEquals("ca", tut.idioma)
        // The mention is resolved to Jordi's account id.
        assertEquals(listOf(servidor.compte("jordi")!!.id), tut.idsMencionats)
        // single() asserts there is exactly one attachment; the media map is read under the server
        // state's lock.
        val media = synchronized(servidor.estat) { servidor.estat.media[tut.adjunts.single()]!! }
        assertEquals("Un calçot a la graella", media.descripcio)
        assertEquals("image", media.tipus)
        esperaQueEsTanqui()
        // With a content warning, the post on the timeline shows "Calçots" as a clickable control.
        espera(hasClickAction() and hasText("Calçots"))
    }

    @Test
    fun noPublicaMassaTextNiUnaEnquestaAmbUnaOpcioBuidaIPublicaLEnquesta() {
        obre("marta")
        espera(hasText("Marta Puig"))
        compose.onNode(botoTutNou).performClick()
        espera(hasText("Què vols dir?"))

        // Un caràcter més del límit de la instància (500): el comptador és negatiu i no es pot publicar.
        compose.onNode(hasSetTextAction() and hasText("Què vols dir?")).performTextInput("a".repeat(501))
        // The counter is the limit minus the length: 500 − 501 = −1.
        espera(hasText("-1"))
        compose.onNodeWithText("Publica").assertIsNotEnabled()
        // The field is found by its current content, and performTextReplacement replaces all 501
        // characters.
        compose.onNode(hasSetTextAction() and hasText("aaaa", substring = true)).performTextReplacement("Quin dia quedem?")
        // "Quin dia quedem?" is 16 characters, well under the limit, so the button becomes enabled
        // again.
        esperaActiu("Publica")

        // Una enquesta amb una opció buida tampoc no es publica.
        compose.onNodeWithContentDescription("Enquesta").performClick()
        // Adding a poll shows two empty options with the placeholders "Opció 1" and "Opció 2".
        espera(hasText("Opció 2"))
        compose.onNodeWithText("Publica").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("Opció 1")).performTextInput("Dissabte")
        // One option filled is still not enough; both must be non-empty.
        compose.onNodeWithText("Publica").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("Opció 2")).performTextInput("Diumenge")
        esperaActiu("Publica")
        compose.onNodeWithText("Publica").performClick()

        compose.waitUntil(20_000) { servidor.tutsDe("marta").first().text == "Quin dia quedem?" }
        // The options reach the server in the order they were entered.
        assertEquals(listOf("Dissabte", "Diumenge"), servidor.tutsDe("marta").first().enquesta!!.opcions)
        esperaQueEsTanqui()
        espera(hasText("Quin dia quedem?", substring = true))
        // The poll option shows on the timeline along with the text.
        espera(hasText("Diumenge", substring = true))
    }

    @Test
    fun respondDesDUnFilIEditaElTutPropi() {
        val arrel = hasText("avui parlem de Kotlin", substring = true)
        // The root's id is read from the server before the app opens, so the reply can be checked
        // against it.
        val idArrel = servidor.tutsDe("marta").first { "avui parlem de Kotlin" in it.text }.id
        obre("marta")
        espera(hasScrollToNodeAction())
        espera(hasText("Marta Puig"))
        // Only the first scrollable container is scrolled, since more than one can exist.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(arrel)
        compose.onAllNodes(hasClickAction() and arrel)[0].performClick()
        // The thread has loaded once one of its replies is shown.
        espera(hasText("Molt interessant!", substring = true))

        // Resposta al tut del fil.
        compose.onAllNodes(hasContentDescription("Respon"))[0].performClick()
        // "En resposta a" confirms that the composer is in reply mode.
        espera(hasText("En resposta a"))
        // The composer's field is the only text field on screen, so no extra matcher is needed.
        compose.onNode(hasSetTextAction()).performTextInput("Avui toca Compose.")
        esperaActiu("Publica")
        compose.onNodeWithText("Publica").performClick()
        // endsWith because the reply's text may start with mentions added before the typed words.
        compose.waitUntil(20_000) { servidor.tutsDe("marta").first().text.endsWith("Avui toca Compose.") }
        val resposta = servidor.tutsDe("marta").first()
        // respostaA links the reply to the root post.
        assertEquals(idArrel, resposta.respostaA)
        esperaQueEsTanqui()
        val mostrada = hasText("Avui toca Compose.", substring = true)
        // The reply now shows in the thread.
        espera(mostrada)

        // Edició de la resposta, des del seu menú.
        compose.onNode(hasContentDescription("Més opcions") and hasParent(mostrada)).performClick()
        compose.onNodeWithText("Edita").performClick()
        espera(hasText("Desa"))
        // The edit composer opens with the post's current text.
        espera(hasSetTextAction() and mostrada)
        compose.onNode(hasSetTextAction()).performTextReplacement("Avui toca Compose i Room.")
        esperaActiu("Desa")
        compose.onNodeWithText("Desa").performClick()
        compose.waitUntil(20_000) { servidor.tut(resposta.id)!!.text == "Avui toca Compose i Room." }
        // editatA is set only once the post has been edited.
        assertTrue(servidor.tut(resposta.id)!!.editatA != null)
        esperaQueEsTanqui()
        espera(hasText("Avui toca Compose i Room.", substring = true))
    }

    @Test
    fun editaUnTutAmbAudioIEnConservaLAudio() {
        // The server's seed data for Laia includes a podcast post with one audio attachment.
        val podcast = servidor.tutsDe("laia").first { it.text.startsWith("Podcast nou") }
        val audio = podcast.adjunts.single()
        obre("laia")
        espera(hasScrollToNodeAction())
        val mostrat = hasText("Podcast nou sobre", substring = true)
        desplacaFins(mostrat)
        compose.onNode(hasContentDescription("Més opcions") and hasParent(mostrat)).performClick()
        compose.onNodeWithText("Edita").performClick()
        // The edit composer opens with the current text, before anything is replaced.
        espera(hasSetTextAction() and mostrat)
        compose.onNode(hasSetTextAction()).performTextReplacement("Podcast nou sobre #musica i #jazz")
        esperaActiu("Desa")
        compose.onNodeWithText("Desa").performClick()
        compose.waitUntil(20_000) { servidor.tut(podcast.id)!!.text.endsWith("i #jazz") }
        // The attachment list must come back unchanged: editing the text must not drop the audio.
        assertEquals(listOf(audio), servidor.tut(podcast.id)!!.adjunts)
    }
}
