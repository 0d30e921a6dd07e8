/*
 * Edits marta's own profile through the UI and checks the result on the server and on the profile
 * screen. obreLEditor goes from the Perfil tab to the editor and returns the activity scenario.
 * imatge writes a small PNG into the app cache and gets a FileProvider Uri for it.
 * triaAmbElSelector taps a button, catches the image-picker intent through Robolectric's shadow
 * and answers it with that Uri. The main test changes the text fields, replaces a field and both
 * images, then saves. It compares the server account and media bytes with what was written. The
 * second test checks the limit of four fields.
 */
package cat.spla.tuts.funcionalitats.perfil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ActivitatPrincipal
import cat.spla.tuts.ProvaDeFeina
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Feina 16: editar el perfil propi (nom, biografia, camps, avatar i capçalera), desar-lo i veure'l al perfil. */
@RunWith(AndroidJUnit4::class)
class EditarPerfilTest : ProvaDeFeina() {

    private fun esperaText(text: String) =
        esperaQue { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onFirst picks the first field showing this text. Called twice with "", it first fills the
     * new field's label with Llengua, which then no longer matches, so the second call fills its
     * value with Català.
     */
    private fun escriu(actual: String, nou: String) =
        compose.onAllNodes(hasSetTextAction() and hasText(actual)).onFirst().performTextReplacement(nou)

    /**
     * The account's bio text is awaited before tapping Edita el perfil, so the profile has loaded
     * first.
     */
    private fun obreLEditor(): ActivityScenario<ActivitatPrincipal> {
        val escenari = obre("marta")
        esperaText("Perfil")
        compose.onNodeWithText("Perfil").performClick()
        esperaText("Programadora i amant dels calçots.")
        compose.onNodeWithText("Edita el perfil").performClick()
        esperaText("Camps del perfil")
        return escenari
    }

    /** Una imatge PNG a la memòria cau de l'app, servida pel seu FileProvider com la serviria el selector. */
    private fun imatge(nom: String, color: Int): Pair<Uri, ByteArray> {
        // Each image is 8×8 with one pixel set to the given colour. The two calls pass different
        // colours, so the avatar and banner bytes differ and the byte checks can tell them apart.
        val png = ByteArrayOutputStream().also { sortida ->
            val b = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, color) }
            ImageIO.write(b, "png", sortida)
        }.toByteArray()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // mkdirs creates the imatges folder on first use. getUriForFile throws
        // IllegalArgumentException if no provider with this authority covers the path.
        val fitxer = File(context.cacheDir, "imatges/$nom").apply { parentFile!!.mkdirs(); writeBytes(png) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fitxers", fitxer)
        return uri to png
    }

    /** Toca [boto] i respon el selector de fotos que l'app obre amb [uri], com faria Android. */
    private fun triaAmbElSelector(escenari: ActivityScenario<ActivitatPrincipal>, boto: String, uri: Uri) {
        compose.onNodeWithContentDescription(boto).performScrollTo().performClick()
        // Waiting for idle lets the tap's launch be recorded before the next started activity is
        // read; otherwise nothing has been recorded yet.
        compose.waitForIdle()
        escenari.onActivity { activitat ->
            val ombra = shadowOf(activitat)
            val peticio = ombra.nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_PICK_IMAGES, peticio.intent.action)
            // The result is fed back the way the system picker returns it: RESULT_OK, the Uri as
            // data and a read grant.
            ombra.receiveResult(peticio.intent, Activity.RESULT_OK,
                Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
    }

    @Test
    fun editaElPerfilElDesaIEsVeuAlPerfil() {
        val escenari = obreLEditor()
        val (avatar, octetsAvatar) = imatge("avatar.png", 0xFF0000)
        val (baner, octetsBaner) = imatge("baner.png", 0x00FF00)

        escriu("Marta Puig", "Marta Puig i Serra")
        escriu("Programadora i amant dels calçots. #programacio", "Programadora de Kotlin.")
        escriu("Girona", "Barcelona")
        // Of the two starting fields the first is removed; the expected fields below keep Ciutat,
        // so it is not the one removed.
        compose.onAllNodesWithContentDescription("Treu el camp").onFirst().performScrollTo().performClick()
        compose.onNodeWithText("Afegeix un camp").performScrollTo().performClick()
        escriu("", "Llengua")
        escriu("", "Català")
        triaAmbElSelector(escenari, "Canvia l'avatar", avatar)
        triaAmbElSelector(escenari, "Canvia la capçalera", baner)
        compose.onNodeWithText("Desa").performClick()

        // The display name is the signal that the save reached the server, before the other values
        // are read.
        esperaQue { servidor.compte("marta")!!.nomVisible == "Marta Puig i Serra" }
        val marta = servidor.compte("marta")!!
        assertEquals("Programadora de Kotlin.", marta.nota)
        assertEquals(listOf("Ciutat" to "Barcelona", "Llengua" to "Català"), marta.camps)
        synchronized(servidor.estat) {
            // getValue throws if no media was stored under the id, and !! throws if the account
            // has no avatar or banner id.
            assertArrayEquals(octetsAvatar, servidor.estat.media.getValue(marta.idAvatar!!).octets)
            assertArrayEquals(octetsBaner, servidor.estat.media.getValue(marta.idCapcalera!!).octets)
        }
        // En desar torna al perfil, que ja mostra els canvis.
        esperaText("Marta Puig i Serra")
        esperaText("Programadora de Kotlin.")
        espera(hasText("Llengua"))
    }

    @Test
    fun noDeixaAfegirMesDeQuatreCamps() {
        obreLEditor()
        // En té dos: se n'hi poden afegir dos més, i llavors l'opció desapareix.
        repeat(2) { compose.onNodeWithText("Afegeix un camp").performScrollTo().performClick() }
        compose.waitForIdle()
        // The two existing fields plus the two added ones give four Treu el camp buttons.
        assertEquals(4, compose.onAllNodesWithContentDescription("Treu el camp").fetchSemanticsNodes().size)
        compose.onNodeWithText("Afegeix un camp").assertDoesNotExist()
    }
}
