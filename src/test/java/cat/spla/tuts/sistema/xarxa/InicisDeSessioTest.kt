/*
 * Runs sign-in end to end against a test server started per test instance and closed after it. The
 * app is registered, and its client id feeds the authorization request. The authorize URL is
 * fetched without following redirects to read the code and state. The code, client secret and PKCE
 * verifier go to the token exchange. The token is then stored in the secrets under a freshly built
 * account id, and the API client factory reads the home timeline with it.
 */
package cat.spla.tuts.sistema.xarxa

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.AplicacioTuts
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.injeccio.ModulSistema
import cat.spla.tuts.sistema.secrets.SecretDeCompte
import cat.spla.tuts.stubs.ServidorDeProva
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** El protocol d'entrada (aplicació, OAuth amb PKCE, testimoni) i la primera lectura, contra el servidor de prova. */
@RunWith(AndroidJUnit4::class)
class InicisDeSessioTest {
    private val servidor = ServidorDeProva().also { it.start() }

    @After fun atura() = servidor.close()

    @Test
    fun registraLAppIntercanviaElCodiILlegeixLaTimelineDInici() = runBlocking {
        val autenticacio = ClientAutenticacio(servidor.instancia)
        val app = autenticacio.registraAplicacio()
        val peticio = autenticacio.preparaAutoritzacio(app.clientId)

        // El navegador: obre l'adreça d'autorització i en rep la redirecció cap a l'app.
        val navegador = OkHttpClient.Builder().followRedirects(false).build()
        // Redirects are switched off so the 302 itself is returned and its Location header, the
        // app's redirect address carrying code and state, can be parsed.
        val retorn = navegador.newCall(Request.Builder().url(peticio.url).build()).execute()
            .use { Uri.parse(it.header("Location")) }
        // The redirect must carry back exactly the state the request was prepared with.
        assertEquals(peticio.estat, retorn.getQueryParameter("state"))

        // The `!!` makes the test fail with an exception if the redirect has no code parameter.
        val testimoni = autenticacio.intercanviaCodi(app.clientId, app.clientSecret,
            retorn.getQueryParameter("code")!!, peticio.verificador)
        val remot = autenticacio.verificaCredencials(testimoni.testimoniAcces)
        assertEquals("marta", remot.username)

        val context = ApplicationProvider.getApplicationContext<AplicacioTuts>()
        val secrets = ModulSistema.gestorSecrets(context)
        val compte = Compte(Compte.identificador(servidor.instancia, remot.id), servidor.instancia,
            remot.id, remot.username, remot.acct, null)
        // Only the access token is stored, keyed by the account id built above, which is how
        // FabricaClientsAPI.per(compte) is expected to find it.
        secrets.guarda(compte.id, SecretDeCompte.TESTIMONI_ACCES, testimoni.testimoniAcces)
        val inici = FabricaClientsAPI(secrets, GestorIncidencies()).per(compte).timelineInici(limit = 5)
        assertEquals(5, inici.size)
        // Ids are compared as numbers because as strings "99" sorts after "100". The check
        // requires strictly newest-first order.
        assertTrue(inici.zipWithNext().all { (a, b) -> a.id.toLong() > b.id.toLong() })
    }
}
