package cat.spla.tuts

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.comptes.GestorComptes
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.injeccio.ModulSistema
import cat.spla.tuts.stubs.ServidorDeProva
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule

/**
 * Base de les proves de les feines: el servidor de prova en marxa, un compte ja desat com el desaria
 * l'entrada (o cap), i ActivitatPrincipal oberta com l'obriria el llançador.
 */
abstract class ProvaDeFeina {
    @get:Rule val compose = createEmptyComposeRule()

    val servidor = ServidorDeProva().also { it.start() }
    private var escenari: ActivityScenario<ActivitatPrincipal>? = null

    @After fun tanca() {
        escenari?.close()
        servidor.close()
    }

    /** Els comptes del dispositiu, muntats com els munta el graf de l'app. */
    fun comptes(): GestorComptes {
        val app = ApplicationProvider.getApplicationContext<AplicacioTuts>()
        return ModulSistema.gestorComptes(
            ModulSistema.comptesDao(ModulSistema.baseDades(app)), ModulSistema.magatzemCompteActiu(app),
            ModulSistema.gestorSecrets(app), BusEsdeveniments(), emptySet(),
        )
    }

    /** Desa el compte d'[usuari] a la instància de prova, amb un testimoni vàlid, i el fa actiu. */
    fun desaCompte(usuari: String = "marta"): Compte = runBlocking {
        val remot = servidor.compte(usuari)!!
        val compte = Compte(Compte.identificador(servidor.instancia, remot.id), servidor.instancia, remot.id,
            remot.usuari, remot.usuari, null)
        comptes().afegeix(compte, servidor.emetTestimoni(usuari), "client", "secret")
        compte
    }

    /** Obre l'app; amb [usuari], primer hi desa el seu compte. */
    fun obre(usuari: String? = "marta"): ActivityScenario<ActivitatPrincipal> {
        usuari?.let { desaCompte(it) }
        return ActivityScenario.launch(ActivitatPrincipal::class.java).also { escenari = it }
    }
}
