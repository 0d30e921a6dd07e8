package cat.spla.tuts.funcionalitats.conversa

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Feina 6: un tut obre la seva conversa (anteriors i respostes), i una resposta obre la seva. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ConversaTest : ProvaDeFeina() {

    private val arrel = hasText("avui parlem de Kotlin", substring = true)
    private val resposta = hasText("Molt interessant!", substring = true)

    @Test
    fun obreLaConversaDUnTutIDUnaDeLesSevesRespostes() {
        val segona = hasText("Continua aquí", substring = true)
        val idResposta = servidor.tutsDe("jordi").first { "Molt interessant" in it.text }.id
        obre("marta")
        compose.waitUntil(20_000) { hiHa(hasClickAction() and arrel) }
        desplacaFins(arrel)
        compose.onAllNodes(hasClickAction() and arrel)[0].performClick()

        // La conversa del fil: el tut destacat (que no s'obre) i les dues respostes.
        compose.waitUntil(20_000) { hiHa(resposta) && hiHa(segona) }
        assertFalse(hiHa(hasClickAction() and arrel))

        // La resposta obre la seva: el tut del fil hi passa a anterior (s'obre) i la resposta queda destacada.
        compose.onAllNodes(hasClickAction() and resposta)[0].performClick()
        compose.waitUntil(20_000) { hiHa(hasClickAction() and arrel) && hiHa(resposta) && !hiHa(hasClickAction() and resposta) }
        compose.onNode(segona).assertExists()
        check(servidor.peticions().any { it.url.encodedPath == "/api/v1/statuses/$idResposta/context" })
    }

    @Test
    fun siLaConversaNoEsPotCarregarEsTornaAProvar() {
        obre("marta")
        compose.waitUntil(20_000) { hiHa(hasClickAction() and arrel) }
        compose.waitForIdle()
        // El detall i el context de la conversa fallen.
        servidor.fallaLaPropera(500, vegades = 2)
        compose.onAllNodes(hasClickAction() and arrel)[0].performClick()
        val reintenta = hasText("Torna-ho a provar") and hasClickAction()
        compose.waitUntil(20_000) { hiHa(reintenta) }
        compose.onNode(reintenta).performClick()
        compose.waitUntil(20_000) { hiHa(resposta) }
    }
}
