/*
 * Builds the account manager by hand from the system module's factories over the test application
 * context, then drives it through add, switch and forget. After each step it checks the listed
 * accounts, the active account and the stored secrets.
 */
package cat.spla.tuts.sistema

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.AplicacioTuts
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.injeccio.ModulSistema
import cat.spla.tuts.sistema.secrets.SecretDeCompte
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** L'aplicació arrenca amb el seu graf i el magatzem de comptes que munta guarda, llista i oblida. */
@RunWith(AndroidJUnit4::class)
class MagatzemDeComptesTest {

    @Test
    fun guardaFaActiuIOblidaUnCompte() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<AplicacioTuts>()
        val secrets = ModulSistema.gestorSecrets(app)
        // The last argument is an empty set and the event bus is a fresh instance, so nothing
        // outside this test shares the manager's events.
        val comptes = ModulSistema.gestorComptes(
            ModulSistema.comptesDao(ModulSistema.baseDades(app)),
            ModulSistema.magatzemCompteActiu(app), secrets, BusEsdeveniments(), emptySet(),
        )
        val marta = Compte(Compte.identificador("tuts.example", "1"), "tuts.example", "1", "marta", "marta", null)
        val jordi = Compte(Compte.identificador("tuts.example", "2"), "tuts.example", "2", "jordi", "jordi", null)

        // Marta is added first with the default faActiu. Jordi is added with faActiu = false, so
        // the assertions expect both to be listed while marta stays active.
        comptes.afegeix(marta, "testimoni-1", "client", "secret")
        comptes.afegeix(jordi, "testimoni-2", "client", "secret", faActiu = false)
        assertEquals(setOf("marta", "jordi"), comptes.comptes.first().map { it.username }.toSet())
        assertEquals(marta.id, comptes.compteActiu()?.id)
        assertEquals("testimoni-1", comptes.credencials(marta.id)?.testimoniAcces)

        comptes.canviaA(jordi.id)
        // canviaA is awaited before this read, so the first value the flow emits must already be
        // jordi's id.
        assertEquals(jordi.id, comptes.compteActiuID.first())

        // Oblidar l'actiu en promou un altre i n'esborra els secrets.
        comptes.esborraSenseRevocar(jordi.id)
        assertEquals(marta.id, comptes.compteActiu()?.id)
        // The token is read straight from the secret manager rather than through the account
        // manager, so this checks that the stored secret itself is gone.
        assertNull(secrets.obten(jordi.id, SecretDeCompte.TESTIMONI_ACCES))
        comptes.esborraSenseRevocar(marta.id)
        // With no account left, compteActiu must give null rather than throw.
        assertNull(comptes.compteActiu())
    }
}
