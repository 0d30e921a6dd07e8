package cat.spla.tuts.funcionalitats.arrel

import android.app.UiModeManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.AplicacioTuts
import cat.spla.tuts.ProvaDeFeina
import cat.spla.tuts.sistema.injeccio.ModulSistema
import cat.spla.tuts.sistema.preferencies.TemaTriat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Feina 1: sense compte s'obre l'entrada; amb un compte desat, les pestanyes amb la timeline d'inici i el tema triat. */
@RunWith(AndroidJUnit4::class)
class IniciTest : ProvaDeFeina() {

    private fun hiHa(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun senseCompteMostraLEntradaIAmbCompteLesPestanyesAmbLaTimelineDInici() {
        obre(usuari = null).use {
            compose.waitUntil(20_000) { hiHa("Connecta't al teu servidor per començar.") }
            compose.onNodeWithText("Connecta").assertExists()
        }

        // El tema fosc, triat abans a la configuració.
        val app = ApplicationProvider.getApplicationContext<AplicacioTuts>()
        runBlocking { ModulSistema.gestorPreferencies(app).fixaTema(TemaTriat.FOSC) }
        obre("marta")
        // El primer de la timeline d'inici de la marta: l'impuls del Jordi al tut de la Núria.
        compose.waitUntil(20_000) { hiHa("Good morning from the concert!") }
        assertEquals(true, listOf("Inici", "Cerca", "Notificacions", "Perfil").all { hiHa(it) })
        compose.waitForIdle()
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(app.getSystemService(UiModeManager::class.java)).applicationNightMode)
    }
}
