package cat.spla.tuts.funcionalitats.autenticacio

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Feina 3: crear un compte (normes, condicions, formulari, correu de confirmació reenviat i confirmat) i entrar-hi. */
@RunWith(AndroidJUnit4::class)
class RegistreTest : ProvaDeFeina() {

    private fun hiHa(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun camp(text: String) = compose.onNode(hasSetTextAction() and hasText(text))
    private fun envia(cami: String) = servidor.peticions().any { it.method == "POST" && it.url.encodedPath == cami }

    @Test
    fun creaUnCompteEnConfirmaElCorreuIHiEntra() {
        servidor.estat.registres.edatMinima = 16
        obre(usuari = null)
        compose.waitUntil(20_000) { hiHa("Crea un compte nou") }
        compose.onNode(hasSetTextAction()).performTextInput(servidor.instancia)
        compose.onNodeWithText("Crea un compte nou").performClick()

        // Les normes i les condicions del servei, acceptades.
        compose.waitUntil(20_000) { hiHa("Respecteu les altres persones") }
        compose.onNodeWithText("Hi estic d'acord").performClick()
        compose.waitUntil(10_000) { hiHa("Aquest servidor és de prova") }
        compose.onNodeWithText("Hi estic d'acord").performClick()

        // El formulari, primer amb un correu dolent i contrasenyes diferents: ho diu i no envia res.
        compose.waitUntil(10_000) { hiHa("Nom d'usuari") }
        camp("Nom d'usuari").performTextInput("nou_usuari")
        camp("Correu electrònic").performTextInput("nou@exemple")
        camp("Contrasenya").performTextInput("contrasenya-nova")
        camp("Repeteix la contrasenya").performTextInput("contrasenya-altra")
        camp("Edat").performTextInput("30")
        compose.waitUntil(10_000) { hiHa("L'adreça de correu no és vàlida.") && hiHa("Les contrasenyes no coincideixen.") }
        compose.onNodeWithText("Envia").assertIsNotEnabled().performClick()
        assertFalse(envia("/api/v1/accounts"))

        camp("nou@exemple").performTextClearance()
        camp("Correu electrònic").performTextInput("nou@exemple.cat")
        camp("contrasenya-altra").performTextClearance()
        camp("Repeteix la contrasenya").performTextInput("contrasenya-nova")
        compose.onNodeWithText("Envia").performClick()

        // El compte, fet al servidor, espera la confirmació del correu; se'n demana un altre.
        compose.waitUntil(20_000) { hiHa("T'hem enviat un correu a nou@exemple.cat") }
        assertEquals(false, servidor.compte("nou_usuari")!!.correuConfirmat)
        compose.onNodeWithText("Torna a enviar el correu").performClick()
        compose.onNodeWithText("Envia").performClick()
        compose.waitUntil(20_000) { hiHa("S'ha tornat a enviar el correu.") }
        assertTrue(envia("/api/v1/emails/confirmations"))
        assertEquals(2, servidor.compte("nou_usuari")!!.correusDeConfirmacio)

        // L'usuari obre l'enllaç del correu, que torna a l'app; el compte nou hi entra.
        lliuraALApp(navega(servidor.enllacDeConfirmacio("nou_usuari")!!))
        compose.mainClock.advanceTimeBy(5_000) // la pantalla ho torna a comprovar cada 5 s
        compose.waitUntil(20_000) { hiHa("Notificacions") }
        assertTrue(servidor.compte("nou_usuari")!!.correuConfirmat)
        assertEquals("nou_usuari", runBlocking { comptes().compteActiu() }!!.username)
    }
}
