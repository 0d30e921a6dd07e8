package cat.spla.tuts.funcionalitats.arrel

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.ClientAutenticacio
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Feina 18: un segon compte afegit des del menú de comptes, el canvi entre tots dos (cadascun amb la
 * seva timeline), i la desconnexió d'un revocant-ne el testimoni i de l'altre sense revocar-lo.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h800dp") // una pantalla de mòbil: l'entrada hi cap sencera, amb el botó de cancel·lar
class ComptesTest : ProvaDeFeina() {

    private val tutDeLaLaia = "Només ho veu qui segueix la Laia"

    private fun hiHa(text: String) = compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()

    private fun esperaText(text: String) = compose.waitUntil(20_000) { hiHa(text) }

    /** El botó de l'avatar, a l'esquerra del selector de timelines. */
    private fun obreMenuComptes() =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasAnyDescendant(hasText("Federada")))).onFirst().performClick()

    private fun alMenu(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isPopup()))

    private fun revocatsDe(usuari: String) = servidor.testimonisRevocats.count {
        servidor.estat.testimonis[it]?.idCompte == servidor.compte(usuari)!!.id
    }

    /**
     * Desa el compte d'[usuari] amb un testimoni obtingut pel protocol d'entrada (aplicació registrada,
     * autorització, codi), com el deixa l'entrada: el servidor en pot revocar el testimoni. No el fa actiu.
     */
    private fun desaCompteEntrat(usuari: String) = runBlocking {
        servidor.estat.usuariQueAprova = usuari
        val client = ClientAutenticacio(servidor.instancia)
        val app = client.registraAplicacio()
        val peticio = client.preparaAutoritzacio(app.clientId)
        val codi = navega(peticio.url).getQueryParameter("code")!!
        val testimoni = client.intercanviaCodi(app.clientId, app.clientSecret, codi, peticio.verificador).testimoniAcces
        val remot = client.verificaCredencials(testimoni)
        val compte = Compte(Compte.identificador(servidor.instancia, remot.id), servidor.instancia, remot.id, remot.username, remot.acct, null)
        comptes().afegeix(compte, testimoni, app.clientId, app.clientSecret, faActiu = false)
    }

    @Test
    fun afegeixCanviaIDesconnectaComptes() {
        // El més nou de la timeline d'inici de la Marta (que segueix la Laia); el Jordi no la segueix.
        synchronized(servidor.estat) { servidor.estat.publica(servidor.estat.perUsuari("laia")!!, tutDeLaLaia) }
        desaCompteEntrat("jordi")
        obre("marta")
        esperaText(tutDeLaLaia)

        // «Afegeix un compte» obre l'entrada, d'on es pot tornar enrere (entrar-hi és la prova d'AutenticacioTest).
        obreMenuComptes()
        alMenu("Afegeix un compte").performClick()
        esperaText("Connecta")
        compose.onNodeWithText("Cancel·la").performClick()
        esperaText(tutDeLaLaia)

        // Del menú es passa al Jordi, amb la seva timeline d'inici (sense el tut de la Laia), i es torna a la Marta.
        obreMenuComptes()
        alMenu("@marta").assertExists()
        alMenu("@jordi").performClick()
        compose.waitUntil(20_000) { !hiHa(tutDeLaLaia) && hiHa("Jordi Vila l'ha impulsat") }
        obreMenuComptes()
        alMenu("@marta").performClick()
        esperaText(tutDeLaLaia)
        obreMenuComptes()
        alMenu("@jordi").performClick()
        compose.waitUntil(20_000) { !hiHa(tutDeLaLaia) && hiHa("Jordi Vila l'ha impulsat") }

        // Desconnectar el Jordi: cancel·lar no fa res; confirmar-ho en revoca el testimoni i torna a la Marta.
        obreMenuComptes()
        alMenu("Desconnecta jordi").performClick()
        compose.onNode(hasText("Cancel·la") and hasAnyAncestor(isDialog())).performClick()
        assertTrue(revocatsDe("jordi") == 0 && hiHa("Jordi Vila l'ha impulsat"))
        obreMenuComptes()
        alMenu("Desconnecta jordi").performClick()
        compose.onNode(hasText("Desconnecta") and hasAnyAncestor(isDialog())).performClick()
        esperaText(tutDeLaLaia)
        assertEquals(1, revocatsDe("jordi"))

        // La Marta: el servidor no accepta la revocació (credencials de client que no coneix); es treu igualment.
        obreMenuComptes()
        alMenu("Desconnecta marta").performClick()
        compose.onNode(hasText("Desconnecta") and hasAnyAncestor(isDialog())).performClick()
        esperaText("No s'ha pogut desconnectar")
        compose.onNodeWithText("Treu-lo igualment").performClick()
        esperaText("Connecta't al teu servidor per començar.")
        assertEquals(0, revocatsDe("marta"))
    }
}
