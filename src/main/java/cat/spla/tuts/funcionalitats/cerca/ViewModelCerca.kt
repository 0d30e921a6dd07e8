/*
 * Drives a per-account search screen through a single `EstatCerca` state flow. Creation starts a
 * trends load of four parallel requests and two event-bus listeners that patch statuses in the
 * shown lists. Query and tab changes go through a debounced, cancellable job, and a result is
 * applied only if its query and tab still match. Follow, favourite and boost actions call the
 * client, then merge the server's answer into the state. Favourite and boost also update the cache
 * and broadcast the new status on the bus.
 */
package cat.spla.tuts.funcionalitats.cerca

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.timeline.senseElTut
import cat.spla.tuts.funcionalitats.timeline.substituint
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.dades.GestorCache
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.xarxa.ClientAPI
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.semblaAdrecaSencera
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * La cerca d'un compte determinat, amb les tendències i els comptes
 * suggerits.
 */
class ViewModelCerca @AssistedInject constructor(
    @Assisted private val compte: Compte,
    fabricaClients: FabricaClientsAPI,
    private val cache: GestorCache,
    private val bus: BusEsdeveniments,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Dagger assisted factory: the account is supplied when the view model is created, and the
     * other constructor parameters are injected.
     */
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte): ViewModelCerca
    }

    /**
     * Every network call in this class goes through this client, which is bound to the single
     * account given at creation.
     */
    private val client: ClientAPI = fabricaClients.per(compte)

    /**
     * This is the only writable state. Every change is a `copy` of the current value, and `estat`
     * exposes it read-only.
     */
    private val estatIntern = MutableStateFlow(EstatCerca())
    val estat: StateFlow<EstatCerca> = estatIntern.asStateFlow()

    /**
     * Holds the pending or running search. Each new search cancels it first, so at most one is
     * alive.
     */
    private var cerca: Job? = null
    /**
     * Epoch milliseconds taken when a trends load starts, not when it ends, so a load still in
     * flight already counts as fresh. It starts at 0, so the first freshness check always passes.
     */
    private var tendenciesDemanadesEl = 0L

    /**
     * The trends load and both bus collectors start as soon as the view model exists, and they run
     * until `viewModelScope` is cancelled.
     */
    init {
        carregaTendencies()
        escoltaStatusActualitzat()
        escoltaStatusEsborrat()
    }

    /**
     * Carrega (o refresca) les tendències: les quatre peticions van
     * juntes. Si alguna falla, es manté el que ja hi havia.
     */
    fun carregaTendencies() {
        // Each request is wrapped in `runCatching`, so a failure becomes null for that slot
        // instead of an exception thrown out of `await`.
        viewModelScope.launch {
            tendenciesDemanadesEl = System.currentTimeMillis()
            estatIntern.value = estatIntern.value.copy(carregantTendencies = true)
            val etiquetes = async { runCatching { client.tendenciesDEtiquetes() }.getOrNull() }
            val tuts = async { runCatching { client.tendenciesDeTuts() }.getOrNull() }
            val enllacos = async { runCatching { client.tendenciesDEnllacos() }.getOrNull() }
            val suggerits = async { runCatching { client.suggeriments() }.getOrNull() }
            val etiquetesValides = etiquetes.await()
            val tutsValids = tuts.await()
            val enllacosValids = enllacos.await()
            val suggerimentsValids = suggerits.await()
            // The state is read only after all four awaits, so changes made meanwhile, such as
            // search results, are kept in the copy.
            val abans = estatIntern.value
            val tot = listOf(etiquetesValides, tutsValids, enllacosValids, suggerimentsValids)
            // The refresh time moves only if at least one request succeeded. For example, if tags
            // fail and the other three succeed, the tags keep their old list but the time still
            // becomes now.
            val algunaCosa = tot.any { it != null }
            estatIntern.value = abans.copy(
                carregantTendencies = false,
                tendenciesRefrescadesEl = if (algunaCosa) System.currentTimeMillis() else abans.tendenciesRefrescadesEl,
                etiquetesEnTendencia = etiquetesValides ?: abans.etiquetesEnTendencia,
                tutsEnTendencia = tutsValids ?: abans.tutsEnTendencia,
                enllacosEnTendencia = enllacosValids ?: abans.enllacosEnTendencia,
                comptesSuggerits = suggerimentsValids?.map { it.account } ?: abans.comptesSuggerits,
            )
        }
    }

    /** Només si fa prou que es van demanar les tendències. */
    fun carregaTendenciesSiCal() {
        // With the five-minute window, a request 2 minutes ago gives 120000 < 300000, so the call
        // returns. After 6 minutes, 360000 is not below the window, so trends reload.
        if (System.currentTimeMillis() - tendenciesDemanadesEl < FRESCOR_DE_TENDENCIES) return
        carregaTendencies()
    }

    /**
     * Returns early on identical text, so a repeated event does not restart the debounce.
     */
    fun canviaConsulta(text: String) {
        val abans = estatIntern.value
        if (abans.consulta == text) return
        // Earlier results are kept on screen until a new search replaces them. Only haRespost is
        // reset.
        estatIntern.value = abans.copy(consulta = text, error = null, haRespost = false)
        programaCerca()
    }

    /**
     * Switching tabs re-runs the current query under the new type, after the same delay.
     */
    fun canviaTipus(tipus: TipusDeCerca) {
        if (estatIntern.value.tipus == tipus) return
        estatIntern.value = estatIntern.value.copy(tipus = tipus, error = null, haRespost = false)
        programaCerca()
    }

    /**
     * Cancelling first stops a pending search from writing results after the lists are emptied.
     */
    fun neteja() {
        cerca?.cancel()
        estatIntern.value = estatIntern.value.copy(
            consulta = "",
            comptes = emptyList(),
            etiquetes = emptyList(),
            tuts = emptyList(),
            cercant = false,
            haRespost = false,
            error = null,
        )
    }

    /**
     * Cada pulsació cancel·la l'anterior i relança el rellotge de mig
     * segon: només quan l'usuari s'atura s'arriba a trucar al servidor,
     * i només una vegada per a la lletra última.
     */
    private fun programaCerca() {
        // This cancellation is what makes the debounce work, because the old job is usually still
        // inside `delay`.
        cerca?.cancel()
        val consulta = estatIntern.value.consulta.trim()
        // A blank query, or a type without `clau`, means there is nothing to send. Only `cercant`
        // is cleared, and any old results stay.
        if (consulta.isEmpty() || estatIntern.value.tipus.clau == null) {
            estatIntern.value = estatIntern.value.copy(cercant = false)
            return
        }
        cerca = viewModelScope.launch {
            delay(ESPERA_ABANS_DE_CERCAR)
            estatIntern.value = estatIntern.value.copy(cercant = true, error = null)
            // The type is read after the delay, so the request uses the tab current at firing
            // time.
            val tipus = estatIntern.value.tipus
            try {
                // The trimmed query is sent, and `resol` is taken from `semblaAdrecaSencera` on
                // that same text.
                val resultat = client.cerca(
                    consulta = consulta,
                    tipus = tipus.clau,
                    resol = semblaAdrecaSencera(consulta),
                )
                // The state is read again after the network call, because typing or tab changes
                // may have happened while it was suspended.
                val actual = estatIntern.value
                // Només val si continua sent la mateixa cerca: l'usuari
                // pot haver escrit o canviat de pestanya entremig.
                if (actual.consulta.trim() == consulta && actual.tipus == tipus) {
                    estatIntern.value = actual.copy(
                        cercant = false,
                        haRespost = true,
                        // Es conserva la llista de les altres pestanyes.
                        comptes = if (tipus == TipusDeCerca.PERSONES) resultat.accounts else actual.comptes,
                        etiquetes = if (tipus == TipusDeCerca.ETIQUETES) resultat.hashtags else actual.etiquetes,
                        tuts = if (tipus == TipusDeCerca.TUTS) resultat.statuses else actual.tuts,
                    )
                }
            } catch (e: CancellationException) {
                // La cancel·lació no és un error: es torna a llançar.
                throw e
            } catch (e: Exception) {
                // With no exception message, the error uses a generic string built with the
                // exception's class name. `haRespost` is set so the screen knows the search has
                // ended.
                estatIntern.value = estatIntern.value.copy(
                    cercant = false,
                    haRespost = true,
                    error = e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName),
                )
            }
        }
    }

    /** Segueix el compte o en deixa de seguir segons la relació coneguda. */
    fun alternaSeguiment(compteRemot: CompteRemot) {
        val estatActual = estatIntern.value
        // `seguintAra` holds accounts with a follow request in flight. A second tap on the same
        // account is ignored until the first finishes.
        if (compteRemot.id in estatActual.seguintAra) return
        val relacio = estatActual.relacions[compteRemot.id]
        // An unknown relation counts as not following, so the tap follows. A pending request
        // counts like following, so the tap unfollows.
        val seguintOPendent = relacio?.following == true || relacio?.requested == true
        // The account is marked busy before the coroutine starts, so a tap arriving right after is
        // already blocked.
        estatIntern.value = estatActual.copy(seguintAra = estatActual.seguintAra + compteRemot.id)
        viewModelScope.launch {
            try {
                val novaRelacio = if (seguintOPendent) client.deixaDeSeguir(compteRemot.id) else client.segueix(compteRemot.id)
                val actual = estatIntern.value
                // The server's returned relation replaces the known one, and the account leaves
                // the busy set.
                estatIntern.value = actual.copy(
                    relacions = actual.relacions + (compteRemot.id to novaRelacio),
                    seguintAra = actual.seguintAra - compteRemot.id,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure the known relation stays unchanged and the busy mark is removed, so
                // the user can try again.
                val actual = estatIntern.value
                estatIntern.value = actual.copy(
                    error = e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName),
                    seguintAra = actual.seguintAra - compteRemot.id,
                )
            }
        }
    }

    fun alternaFavorit(tut: Status) {
        // The action targets `contingut`, not the wrapper status, and that object's flag decides
        // whether to add or remove.
        val objectiu = tut.contingut
        actua {
            if (objectiu.favourited) client.treuFavorit(objectiu.id) else client.marcaFavorit(objectiu.id)
        }
    }

    fun alternaImpuls(tut: Status) {
        // The same pattern as favourites, using the `reblogged` flag of `contingut`.
        val objectiu = tut.contingut
        actua {
            if (objectiu.reblogged) client.treuImpuls(objectiu.id) else client.impulsa(objectiu.id)
        }
    }

    /**
     * Fa la crida i actualitza el tut a la pantalla, a la memòria cau i,
     * pel bus, a la resta de pantalles.
     */
    private fun actua(crida: suspend () -> Status) {
        // Order on success: screen state first, then the cache, then the bus event for other
        // screens. A failure in the call skips all three and only sets `error`.
        viewModelScope.launch {
            try {
                val nou = crida()
                // The returned status is swapped into both the search results and the trending
                // list, because the same status can appear in either.
                estatIntern.value = estatIntern.value.copy(
                    tuts = estatIntern.value.tuts.substituint(nou),
                    tutsEnTendencia = estatIntern.value.tutsEnTendencia.substituint(nou),
                )
                cache.actualitza(nou, compte.id)
                bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, nou))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                estatIntern.value = estatIntern.value.copy(
                    error = e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName)
                )
            }
        }
    }

    private fun escoltaStatusActualitzat() {
        viewModelScope.launch {
            // Only `StatusActualitzat` events pass this filter. The other listener handles
            // deletions.
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.StatusActualitzat) return@collect
                // Events for other accounts are ignored, because the lists belong to this view
                // model's account only.
                if (esdeveniment.compteID != compte.id) return@collect
                estatIntern.value = estatIntern.value.copy(
                    tuts = estatIntern.value.tuts.substituint(esdeveniment.tut),
                    tutsEnTendencia = estatIntern.value.tutsEnTendencia.substituint(esdeveniment.tut),
                )
            }
        }
    }

    private fun escoltaStatusEsborrat() {
        viewModelScope.launch {
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.StatusEsborrat) return@collect
                if (esdeveniment.compteID != compte.id) return@collect
                // A deleted status is removed from both the search results and the trending list.
                estatIntern.value = estatIntern.value.copy(
                    tuts = estatIntern.value.tuts.senseElTut(esdeveniment.idTut),
                    tutsEnTendencia = estatIntern.value.tutsEnTendencia.senseElTut(esdeveniment.idTut),
                )
            }
        }
    }

    /**
     * Both values are in milliseconds, matching `delay` and `System.currentTimeMillis`.
     */
    private companion object {
        /** Mig segon d'espera abans de cercar. */
        const val ESPERA_ABANS_DE_CERCAR = 500L

        /** Cinc minuts. */
        const val FRESCOR_DE_TENDENCIES = 5L * 60L * 1000L
    }
}
