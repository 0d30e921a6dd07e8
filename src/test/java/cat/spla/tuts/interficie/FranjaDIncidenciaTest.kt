package cat.spla.tuts.interficie

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

/** Feina 20: la franja d'incidències, a sobre de la pantalla, per al límit de peticions i la falta de xarxa. */
@RunWith(AndroidJUnit4::class)
class FranjaDIncidenciaTest : ProvaDeFeina() {

    @Test
    fun elLimitILaFaltaDeXarxaMostrenLaFranjaQueEsRetiraSolaIUnErrorDelServidorNo() {
        obre("marta")
        espera("Good morning from the concert! #musica")

        // Un error del servidor no és una incidència de xarxa: només l'avís de la timeline.
        servidor.fallaLaPropera(500)
        refresca()
        espera("Fallada provocada pel servidor de prova (500)")
        assertFalse(hiEs(LIMIT, substring = true) || hiEs(SENSE_XARXA))

        // Límit superat (429): la franja amb l'hora de reinici, que es retira sola.
        servidor.fallaLaPropera(429)
        refresca()
        espera("$LIMIT Torna-ho a provar a les", substring = true)
        compose.waitUntil(20_000) { !hiEs(LIMIT, substring = true) }

        // Sense xarxa.
        servidor.close()
        refresca()
        espera(SENSE_XARXA)
    }

    private fun refresca() = compose.onNodeWithContentDescription("Refresca").performClick()
    private fun hiEs(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    private fun espera(text: String, substring: Boolean = false) = compose.waitUntil(20_000) { hiEs(text, substring) }

    private companion object {
        const val LIMIT = "S'ha superat el límit de peticions."
        const val SENSE_XARXA = "Sense connexió a la xarxa"
    }
}
