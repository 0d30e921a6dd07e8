package cat.spla.tuts.funcionalitats.adjunts

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import cat.spla.tuts.stubs.Fitxers
import cat.spla.tuts.stubs.MediaDeProva
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Feina 19: el visor d'adjunts (imatges: pàgines, copiar, compartir, desar) i els reproductors de vídeo i àudio. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisorTest : ProvaDeFeina() {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** El runtime gràfic natiu (que descodifica les imatges) s'ha de carregar al fil principal, no al de Coil. */
    @Before fun carregaElsGrafics() {
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
            .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
    }

    /** Tria una acció del menú «Més accions» del visor. */
    private fun accio(nom: String) {
        compose.onNodeWithContentDescription("Més accions").performClick()
        compose.onNodeWithText(nom).performClick()
    }

    @Test
    fun unaImatgeSObreAlVisorPassaALaSegüentIEsCopiaComparteixIDesa() {
        // Un tut amb dues imatges.
        synchronized(servidor.estat) {
            val e = servidor.estat
            val jordi = e.perUsuari("jordi")!!
            val fotos = listOf("Primera foto" to 11, "Segona foto" to 12).map { (alt, llavor) ->
                MediaDeProva(e.nouId(), jordi.id, "image", "image/png", "foto$llavor.png", Fitxers.png(320, 240, llavor),
                    alt, 320, 240, null).also { e.media[it.id] = it }
            }
            e.publica(jordi, "Dues fotos del port", idsMedia = fotos.map { it.id })
        }
        obre("marta")
        compose.waitUntil(20_000) { hiHa(hasContentDescription("Primera foto")) }
        compose.onNode(hasContentDescription("Primera foto")).performClick()
        compose.waitUntil(10_000) { hiHa(hasText("1 de 2")) }
        // ALT desplega el text alternatiu de la pàgina que es veu, també després de passar de pàgina.
        compose.onNodeWithText("ALT").performClick()
        compose.waitUntil(10_000) { hiHa(hasText("Primera foto")) }
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.waitUntil(10_000) { hiHa(hasText("2 de 2")) }
        compose.onNodeWithText("ALT").performClick()
        compose.waitUntil(10_000) { hiHa(hasText("Segona foto")) }

        accio("Copia al porta-retalls")
        compose.waitUntil(20_000) { hiHa(hasText("Imatge copiada")) }
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("content", clip.getItemAt(0).uri.scheme)
        // L'avís tapa el botó del menú fins que se'n va.
        compose.waitUntil(20_000) { !hiHa(hasText("Imatge copiada")) }

        accio("Comparteix")
        compose.waitUntil(20_000) { shadowOf(app).peekNextStartedActivity() != null }
        val seleccio = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, seleccio.action)
        @Suppress("DEPRECATION")
        val enviament = seleccio.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, enviament.action)
        @Suppress("DEPRECATION")
        assertEquals("content", enviament.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        accio("Desa a la galeria")
        compose.waitUntil(20_000) { hiHa(hasText("Imatge desada a la galeria")) }
        val desada = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, desada.uri)
        assertEquals("Pictures/Tuts", desada.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
    }

    @Test
    fun unVideoIUnAudioObrenElSeuReproductor() {
        obre("marta")
        // Vídeo: «Amplia» l'obre al visor amb els controls del reproductor (el botó i la barra de progrés).
        compose.waitUntil(20_000) { hiHa(hasContentDescription("Amplia")) }
        compose.onAllNodes(hasContentDescription("Amplia"))[0].performClick()
        val barra = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        compose.waitUntil(10_000) {
            hiHa((hasContentDescription("Reprodueix") or hasContentDescription("Pausa")) and hasAnySibling(barra))
        }
        // Al menú d'un vídeo només hi ha compartir (l'adreça); desar i copiar són per a les imatges.
        compose.onNodeWithContentDescription("Més accions").performClick()
        compose.onNodeWithText("Desa a la galeria").assertDoesNotExist()
        compose.onNodeWithText("Comparteix").performClick()
        @Suppress("DEPRECATION")
        val enviament = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(enviament.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(".mp4"))
        compose.onNodeWithContentDescription("Tanca el visor").performClick()

        // Àudio: el reproductor del tut es posa en marxa; el seu botó és el que té al costat la durada (0:01).
        compose.waitUntil(10_000) { hiHa(hasScrollToNodeAction()) }
        desplacaFins(hasText("Podcast nou", substring = true))
        val boto = { descripcio: String -> hasContentDescription(descripcio) and hasParent(hasAnySibling(hasText("0:01"))) }
        compose.onNode(boto("Reprodueix"), useUnmergedTree = true).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(boto("Pausa"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
