package cat.spla.tuts.funcionalitats.arrel

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Test
import org.junit.runner.RunWith

/** Feina 1: sense compte s'obre l'entrada; amb un compte desat, les pestanyes amb la timeline d'inici. */
@RunWith(AndroidJUnit4::class)
class IniciTest : ProvaDeFeina() {

    @Test
    fun senseCompteMostraLEntradaIAmbCompteLesPestanyes() {
        obre(usuari = null)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Connecta't al teu servidor per començar.")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun ambCompteMostraLesPestanyes() {
        obre("marta")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Notificacions")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Perfil").assertExists()
    }
}
