package cat.spla.tuts.funcionalitats.notificacions

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Feina 14: les notificacions agrupades amb el comptador a la pestanya, més en arribar al final,
 * marcar-les llegides, esborrar-ne una (i desfer-ho) i esborrar-les totes.
 */
@RunWith(AndroidJUnit4::class)
class NotificacionsTest : ProvaDeFeina() {

    private fun esperaText(text: String, temps: Long = 20_000) =
        compose.waitUntil(temps) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun esperaQueNoHiSigui(text: String, temps: Long = 20_000) =
        compose.waitUntil(temps) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    /** Més d'una pàgina (80 grups): el Jordi esmenta la Marta 85 vegades. */
    private fun sembraMencions() = synchronized(servidor.estat) {
        val jordi = servidor.estat.perUsuari("jordi")!!
        for (i in 1..85) servidor.estat.publica(jordi, "@marta Avís número $i.")
    }

    private fun idDeLaMencio(n: Int) =
        servidor.notificacions("marta").single { servidor.tut(it.idTut ?: "")?.text == "@marta Avís número $n." }.id

    @Test
    fun carregaMarcaLlegidesEsborraIDesfaIEsborraTotes() {
        sembraMencions()
        val total = servidor.notificacions("marta").size
        obre("marta")

        // El comptador de no llegides a la pestanya.
        esperaText("Notificacions")
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasText("Notificacions") and hasText("$total")).fetchSemanticsNodes().isNotEmpty()
        }

        // En obrir-les es mostren agrupades i es marquen llegides: el comptador desapareix.
        compose.onNodeWithText("Notificacions").performClick()
        esperaText("Avís número 85.")
        val marta = servidor.compte("marta")!!.id
        compose.waitUntil(20_000) {
            synchronized(servidor.estat) { servidor.estat.marcadorsDeLectura["$marta/notifications"]?.first } ==
                servidor.notificacions("marta").first().id
        }
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasText("Notificacions") and hasText("$total")).fetchSemanticsNodes().isEmpty()
        }

        // Al final de la primera pàgina se'n carreguen més: els seguiments, agrupats.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Avís número 6.", substring = true))
        compose.waitUntil(20_000) {
            runCatching {
                compose.onNode(hasScrollAction())
                    .performScrollToNode(hasText("Pau Ferrer i 3 més t'han començat a seguir"))
            }.isSuccess
        }

        // Esborrar-ne una i desfer-ho: torna a la llista i el servidor la conserva.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Avís número 80.", substring = true))
        val desfeta = idDeLaMencio(80)
        compose.onNodeWithText("Avís número 80.", substring = true).performTouchInput { swipeLeft() }
        esperaQueNoHiSigui("Avís número 80.")
        compose.onNodeWithText("Desfés").performClick()
        esperaText("Avís número 80.")
        passaElTemps(Duration.ofSeconds(6))
        assertTrue(servidor.notificacions("marta").any { it.id == desfeta })

        // Sense desfer-ho, passat el temps, el servidor ja no la té.
        val esborrada = idDeLaMencio(79)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Avís número 79.", substring = true))
        compose.onNodeWithText("Avís número 79.", substring = true).performTouchInput { swipeLeft() }
        esperaQueNoHiSigui("Avís número 79.")
        passaElTemps(Duration.ofSeconds(6))
        compose.waitUntil(20_000) { servidor.notificacions("marta").none { it.id == esborrada } }
        assertEquals(total - 1, servidor.notificacions("marta").size)

        // Esborrar-les totes: cancel·lar no esborra res; confirmar-ho les esborra.
        compose.onNodeWithContentDescription("Esborra totes les notificacions").performClick()
        compose.onNodeWithText("Cancel·la").performClick()
        assertEquals(total - 1, servidor.notificacions("marta").size)
        compose.onNodeWithContentDescription("Esborra totes les notificacions").performClick()
        compose.onNodeWithText("Esborra-les totes").performClick()
        esperaText("No tens cap notificació.")
        assertTrue(servidor.notificacions("marta").isEmpty())
        // Sense cap notificació, el botó d'esborrar-les totes queda desactivat.
        compose.onNodeWithContentDescription("Esborra totes les notificacions").assertIsNotEnabled()
    }

    /** Avança el rellotge del fil principal, com passaria el temps al dispositiu. */
    private fun passaElTemps(temps: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(temps)
        compose.waitForIdle()
    }
}
