/*
 * Drives the OAuth entry from an app with no saved account against the test server. The test
 * presses Connect with an empty field, types the instance address, and then acts as the browser:
 * it follows the authorization address the app launched and hands the redirect back to the running
 * activity. It then checks that the home timeline appears. Finally it checks that the stored
 * account holds a token the server issued to the registered client, and that the secrets file on
 * disk contains neither that token nor the client secret in plain text.
 */
package cat.spla.tuts.funcionalitats.autenticacio

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.AplicacioTuts
import cat.spla.tuts.ProvaDeFeina
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Feina 2: entrar a una instància per OAuth (aplicació, autorització, retorn, testimoni, compte desat). */
@RunWith(AndroidJUnit4::class)
class AutenticacioTest : ProvaDeFeina() {

    /**
     * The match is by substring, so "Connecta" is also satisfied by the prompt "Connecta't al teu
     * servidor…", not only by the button.
     */
    private fun hiHa(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun entraAUnaInstanciaPerOAuthIMostraLaTimelineDInici() {
        val app = ApplicationProvider.getApplicationContext<AplicacioTuts>()
        obre(usuari = null)
        compose.waitUntil(20_000) { hiHa("Connecta") }

        // Sense servidor: ho diu i no envia res.
        compose.onNodeWithText("Connecta").performClick()
        compose.waitUntil(10_000) { hiHa("Escriu l'adreça d'un servidor.") }
        // An empty request log proves the app checks for an empty address before it makes any
        // network call.
        assertTrue(servidor.peticions().isEmpty())

        compose.onNode(hasSetTextAction()).performTextInput(servidor.instancia)
        compose.onNodeWithText("Connecta").performClick()

        // L'app es registra i obre l'autorització al navegador; la prova fa de navegador.
        compose.waitUntil(20_000) { hiHa("S'està esperant l'autorització") && shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity takes the same intent that peekNextStartedActivity found, so it
        // cannot be null here.
        val navegador = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, navegador.action)
        assertTrue(servidor.peticions().any { it.method == "POST" && it.url.encodedPath == "/api/v1/apps" })
        val autoritzacio = navegador.data.toString()
        assertTrue(autoritzacio, autoritzacio.startsWith("${servidor.url}/oauth/authorize?"))
        // navega does not follow redirects, so the result is the Location header: the app's
        // callback address carrying the authorization code.
        val retorn = navega(autoritzacio)
        assertEquals("cat.spla.tuts://oauth", retorn.toString().substringBefore('?'))
        lliuraALApp(retorn)

        // Les pestanyes amb la timeline d'inici de la marta.
        compose.waitUntil(20_000) { hiHa("Good morning from the concert!") }
        compose.onNodeWithText("Notificacions").assertExists()

        // El compte desat, amb un testimoni vàlid de l'aplicació registrada, xifrat al disc.
        val compte = runBlocking { comptes().compteActiu() }!!
        assertEquals("marta" to servidor.instancia, compte.username to compte.instancia)
        val credencials = runBlocking { comptes().credencials(compte.id) }!!
        val testimoni = servidor.estat.testimonis[credencials.testimoniAcces]!!
        assertEquals(servidor.compte("marta")!!.id to credencials.clientId, testimoni.idCompte to testimoni.clientId)
        // ISO-8859-1 maps every byte to one character, so the binary protobuf file decodes without
        // loss and substring checks work on it.
        val disc = File(app.filesDir, "datastore/secrets.preferences_pb").readText(Charsets.ISO_8859_1)
        assertTrue(disc.contains("compte_"))
        assertFalse(disc.contains(credencials.testimoniAcces) || disc.contains(credencials.clientSecret))
    }
}
