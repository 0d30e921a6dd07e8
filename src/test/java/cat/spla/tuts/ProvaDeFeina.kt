package cat.spla.tuts

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToLog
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
import org.robolectric.shadows.ShadowLog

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

    /** El navegador: obre [adreca] sense seguir redireccions i en torna la redirecció (Location). */
    fun navega(adreca: String): android.net.Uri =
        okhttp3.OkHttpClient.Builder().followRedirects(false).build()
            .newCall(okhttp3.Request.Builder().url(adreca).build()).execute()
            .use { android.net.Uri.parse(it.header("Location")!!) }

    /**
     * Torna [uri] a l'app com ho fa Android des del navegador: un VIEW a l'activitat (singleTask), a onNewIntent.
     * ActivityScenario reconeix l'activitat per la intent amb què la va obrir: després de l'onNewIntent (que fa
     * setIntent) se li torna la inicial, o el tancament de la prova l'esperaria per sempre.
     */
    fun lliuraALApp(uri: android.net.Uri) {
        escenari!!.onActivity {
            val inicial = it.intent
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, android.content.Intent(android.content.Intent.ACTION_VIEW, uri))
            it.intent = inicial
        }
    }

    /** Si a la pantalla hi ha algun node que compleix [m]. */
    fun hiHa(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()

    /** Espera que a la pantalla hi hagi un node que compleixi [m]. */
    fun espera(m: SemanticsMatcher) = esperaQue { hiHa(m) }

    /** Espera [condicio]; si no arriba, escriu l'arbre de la pantalla al registre. */
    fun esperaQue(condicio: () -> Boolean) = try {
        compose.waitUntil(20_000, condicio)
    } catch (e: Throwable) {
        ShadowLog.stream = System.out
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { compose.onAllNodes(isRoot())[it].printToLog("ARBRE") }
        throw e
    }

    /** Desplaça la primera llista desplaçable fins a [m] i el deixa al mig de la llista, fora de les barres flotants. */
    fun desplacaFins(m: androidx.compose.ui.test.SemanticsMatcher) {
        val llista = compose.onAllNodes(androidx.compose.ui.test.hasScrollToNodeAction())[0]
        llista.performScrollToNode(m)
        val y = compose.onAllNodes(m)[0].fetchSemanticsNode().boundsInRoot.center.y
        val centre = llista.fetchSemanticsNode().boundsInRoot.center.y
        llista.performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.ScrollBy) { it(0f, y - centre) }
        compose.waitForIdle()
    }
}
