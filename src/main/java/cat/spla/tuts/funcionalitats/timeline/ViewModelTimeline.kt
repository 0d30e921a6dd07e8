package cat.spla.tuts.funcionalitats.timeline

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.dades.GestorCache
import cat.spla.tuts.sistema.dades.TipusTimeline
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.GestorIncidencies
import cat.spla.tuts.sistema.xarxa.models.ordenatsISenseRepetits
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.Visibilitat

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext

import java.time.Instant
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Gestiona una timeline: mostra primer els tuts en memòria cache, els sincronitza amb la xarxa
 * i la manté al dia amb un sondeig periòdic.
 */
class ViewModelTimeline @AssistedInject constructor(
    @Assisted internal val compte: Compte,
    @Assisted internal val tipus: TipusTimeline,
    fabricaClients: FabricaClientsAPI,
    private val incidencies: GestorIncidencies,
    internal val cache: GestorCache,
    internal val bus: BusEsdeveniments,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /** Fàbrica assistida: el compte i el tipus es passen en crear el ViewModel. */
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte, tipus: TipusTimeline): ViewModelTimeline
    }

    /** Darrera posició de lectura coneguda, si n'hi ha. */
    private var posicioDeLectura: PosicioDeLectura? = null
    fun posicioDeLectura(): PosicioDeLectura? = posicioDeLectura

    internal val client = fabricaClients.per(compte)
    internal val estatIntern = MutableStateFlow<EstatTimeline>(EstatTimeline.Carregant)
    val estat: StateFlow<EstatTimeline> = estatIntern.asStateFlow()

    // Evita que s'executin diverses posades al dia alhora.
    private val panyPosadaAlDia = Mutex()

    init {
        viewModelScope.launch {
            val cachejats = cache.carrega(compte.id, tipus)
            if (cachejats.isNotEmpty()) {
                // Exclou pendents, persistits a part.
                val pendentsCachejats = cache.carregaPendents(compte.id, tipus)
                val estatDesat = cache.estat(compte.id, tipus)
                // If only an id was saved, the offset defaults to 0.
                posicioDeLectura = estatDesat?.idDarrerTutVist
                    ?.let { PosicioDeLectura(it, estatDesat.desplacamentDarrerTutVist ?: 0) }
                estatIntern.value = EstatTimeline.Mostrant(
                    tuts = (pendentsCachejats + cachejats).ordenatsISenseRepetits(),
                    nousSenseVeure = pendentsCachejats.size,
                )
                // Cached pendents are now part of the shown list and counted as unseen. Clearing
                // them in the cache keeps the next session from showing them again.
                if (pendentsCachejats.isNotEmpty()) cache.desaPendents(emptyList(), compte.id, tipus)
                posaAlDia(mostraIndicador = true)
                sondejaTutsNous(this)
            } else {
                // With an empty cache, carrega launches its own coroutine, so polling starts at
                // once. Its first update only runs after a wait.
                carrega()
                sondejaTutsNous(this)
            }
        }
        // These listeners start regardless of the load. Events that arrive before the state is
        // Mostrant are dropped.
        viewModelScope.launch { escoltaTutsPublicats(bus, this@ViewModelTimeline) }
        escoltaStatusActualitzat(bus)
        viewModelScope.launch { escoltaUsuarisDeixatsDeSeguir(bus, this@ViewModelTimeline) }
        escoltaStatusEsborrat(bus)
    }

    /** Indica si un tut publicat s'ha de mostrar en aquesta timeline. */
    internal fun hiPertoca(tut: Status): Boolean =
        when (tipus) {
            TipusTimeline.CASA -> true
            // Local and federated timelines take only public posts that are not replies; home
            // takes every published post.
            TipusTimeline.LOCAL, TipusTimeline.FEDERADA ->
                tut.respostaA == null && tut.visibility == Visibilitat.PUBLIC.clau
        }

    /** Sondeja periòdicament si hi ha tuts més nous en aquesta timeline. */
    private fun sondejaTutsNous(scope: CoroutineScope): Job =
        scope.launch {
            // The loop ends when the scope is cancelled; delay also stops at cancellation.
            while (isActive) {
                esperaEntreSondejos()
                posaAlDia(mostraIndicador = false)
            }
        }

    /**
     * Completa la timeline amb tots els tuts nous des del més nou que hi ha
     * i els insereix.
     */
    fun posaAlDia(mostraIndicador: Boolean = false) {
        viewModelScope.launch {
            // tryLock does not wait. If another update is already running, this call is dropped
            // rather than queued. The lock is only taken on success, so the outer finally unlocks
            // only a lock this call holds.
            if (!panyPosadaAlDia.tryLock()) return@launch
            try {
                val estat = estatIntern.value as? EstatTimeline.Mostrant ?: return@launch
                // Pending posts are newer than the shown ones, so the cursor starts from them when
                // any exist; otherwise they would be requested again. With no posts at all there
                // is no anchor and nothing is requested.
                val idMesNou = estat.pendents.firstOrNull()?.id ?: estat.tuts.firstOrNull()?.id ?: return@launch
                if (mostraIndicador) estatIntern.value = estat.copy(posantAlDia = true)
                try {
                    // The mostraIndicador flag is passed on as ambLAppTancada. The startup update
                    // (true) puts new posts straight into the list and counts them as unseen.
                    // Polling (false) leaves them as pendents on the home timeline.
                    val nousTuts = totElQueFaltaDes(idMesNou)
                    if (nousTuts.isNotEmpty()) {
                        cache.fusiona(nousTuts, compte.id, tipus)
                        insereixNous(nousTuts, mostraIndicador)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Si falla la xarxa es queda el que es tenia; el sondeig ho torna a provar.
                } finally {
                    // This reads the current state, not the estat snapshot, so posts inserted
                    // during the request are kept when the indicator is cleared.
                    if (mostraIndicador) {
                        val actual = estatIntern.value as? EstatTimeline.Mostrant
                        if (actual != null) estatIntern.value = actual.copy(posantAlDia = false)
                    }
                }
            } finally {
                panyPosadaAlDia.unlock()
            }
        }
    }

    /**
     * Demana pàgines de tuts més nous que [idMesNou] fins que no n'hi ha més,
     * es repeteixen o s'arriba al màxim de pàgines.
     */
    private suspend fun totElQueFaltaDes(idMesNou: String): List<Status> {
        val sortida = ArrayList<Status>()
        // The starting id is seeded as already seen. If a page's newest id repeats, the loop stops
        // instead of requesting the same page again. MAX_PAGINES_AL_DIA caps each update at 20
        // requests.
        val vistos = hashSetOf(idMesNou)
        var cursor = idMesNou
        repeat(MAX_PAGINES_AL_DIA) {
            val pagina = demana(mesNouQue = cursor)
            if (pagina.isEmpty()) return sortida.ordenatsISenseRepetits()
            sortida.addAll(pagina)
            // The first element after ordering is taken as the newest of the page and becomes the
            // cursor for the next request.
            val mesNou = pagina.ordenatsISenseRepetits().first().id
            if (!vistos.add(mesNou)) return sortida.ordenatsISenseRepetits()
            cursor = mesNou
        }
        return sortida.ordenatsISenseRepetits()
    }

    private suspend fun insereixNous(nous: List<Status>, ambLAppTancada: Boolean) {
        val estat = estatIntern.value as? EstatTimeline.Mostrant ?: return
        // New posts are checked against both shown and pending ids, so a post already in either
        // list is never inserted twice.
        val jaHi = (estat.tuts.map { it.id } + estat.pendents.map { it.id }).toHashSet()
        val nousDeVeritat = nous.filter { it.id !in jaHi }
        if (nousDeVeritat.isEmpty()) return

        // A la timeline de casa, si no és amb l'app tancada, els nous queden com a pendents.
        if (tipus == TipusTimeline.CASA && !ambLAppTancada) {
            val pendents = (nousDeVeritat + estat.pendents).ordenatsISenseRepetits()
            estatIntern.value = estat.copy(pendents = pendents)
            cache.desaPendents(pendents, compte.id, tipus)
        } else {
            estatIntern.value = estat.copy(
                tuts = (nousDeVeritat + estat.tuts).ordenatsISenseRepetits(),
                nousSenseVeure = estat.nousSenseVeure + nousDeVeritat.size,
            )
        }
    }

    /** Passa el pendent més antic al capdamunt dels tuts mostrats. */
    fun desencuaUnPendent() {
        val estat = estatIntern.value as? EstatTimeline.Mostrant ?: return
        // The last pendent is the oldest; with no pendents nothing changes.
        val tutAntic = estat.pendents.lastOrNull() ?: return
        val pendentsRestants = estat.pendents.dropLast(1)
        // Si ja hi és com a impuls d'un tut mostrat, només es treu dels pendents.
        val idsOriginalsImpulsats = estat.tuts.mapNotNull { it.reblog?.id }.toHashSet()
        // The oldest pendent is already shown as the original of a shown reblog, so it is only
        // removed from pendents.
        if (tutAntic.id in idsOriginalsImpulsats) {
            estatIntern.value = estat.copy(pendents = pendentsRestants)
            desaPendents(pendentsRestants)
            return
        }
        if (estat.tuts.any { it.id == tutAntic.id }) {
            estatIntern.value = estat.copy(pendents = pendentsRestants)
            desaPendents(pendentsRestants)
            return
        }
        // Si és un impuls, es treu de la llista el tut original que impulsa.
        val idOriginalImpuls = tutAntic.reblog?.id
        // When the pendent is a reblog, its original is removed from the list so the same content
        // is not shown twice.
        val tutsSenseLOriginal = if (idOriginalImpuls == null) estat.tuts else estat.tuts.filter { it.id != idOriginalImpuls }
        estatIntern.value = estat.copy(
            tuts = listOf(tutAntic) + tutsSenseLOriginal,
            pendents = pendentsRestants,
        )
        desaPendents(pendentsRestants)
    }

    private fun desaPendents(pendents: List<Status>) {
        viewModelScope.launch { cache.desaPendents(pendents, compte.id, tipus) }
    }

    /** Vessa tots els [pendents] del feed a la [EstatTimeline] Mostrant i el buida. */
    fun mostraPendents() {
        val estat = estatIntern.value as? EstatTimeline.Mostrant ?: return
        if (estat.pendents.isEmpty()) return
        val jaHi = estat.tuts.map { it.id }.toHashSet()
        // Pendents already in the list are skipped; the rest go above the shown posts in order.
        val pendentsDeVeritat = estat.pendents.ordenatsISenseRepetits().filter { it.id !in jaHi }
        estatIntern.value = estat.copy(
            tuts = pendentsDeVeritat + estat.tuts,
            pendents = emptyList(),
        )
        desaPendents(emptyList())
    }

    /** Treu el comptador de "nous". */
    fun marcaNousComAVistos() {
        val estat = estatIntern.value as? EstatTimeline.Mostrant ?: return
        if (estat.nousSenseVeure == 0) return
        estatIntern.value = estat.copy(nousSenseVeure = 0)
    }

    /** L'usuari ha vist fins a la posició [posicio]: la persisteix perquè la tingui la propera sessió. */
    fun apuntaTutVist(posicio: PosicioDeLectura) {
        posicioDeLectura = posicio
        viewModelScope.launch {
            cache.desaDarrerTutVist(posicio.idTut, posicio.desplacament, compte.id, tipus)
        }
    }

    /** Demana una pàgina a la xarxa amb el cursor indicat. */
    private suspend fun demana(mesAnticQue: String? = null, mesNouQue: String? = null): List<Status> =
        when (tipus) {
            TipusTimeline.CASA -> client.timelineInici(mesAnticQue = mesAnticQue, mesNouQue = mesNouQue)
            TipusTimeline.LOCAL -> client.timelineLocal(mesAnticQue = mesAnticQue, mesNouQue = mesNouQue)
            TipusTimeline.FEDERADA -> client.timelineFederada(mesAnticQue = mesAnticQue, mesNouQue = mesNouQue)
        }

    /** (Re)carrega la primera pàgina. */
    fun carrega() {
        viewModelScope.launch {
            val anterior = estatIntern.value
            // A reload keeps the content shown and only shows loading when nothing is shown. On
            // failure it keeps that content and attaches the message.
            if (anterior !is EstatTimeline.Mostrant) estatIntern.value = EstatTimeline.Carregant
            try {
                val tuts = demana()
                cache.sincronitza(tuts, compte.id, tipus)
                cache.desaPendents(emptyList(), compte.id, tipus)
                // A new Mostrant starts from defaults, so in-memory pendents and the unseen count
                // are reset along with the cached pendents.
                estatIntern.value = EstatTimeline.Mostrant(tuts)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                estatIntern.value = when (val actual = estatIntern.value) {
                    is EstatTimeline.Mostrant -> actual.copy(errorTransitori = missatgeDe(e))
                    else -> EstatTimeline.Error(missatgeDe(e))
                }
            }
        }
    }

    /** Afegeix la pàgina (anterior) següent, si n'hi ha. */
    fun carregaMes() {
        val estat = estatIntern.value as? EstatTimeline.Mostrant ?: return
        // This guards against two page loads at once, and an empty list has no oldest id to use as
        // a cursor.
        if (estat.carregantMes || estat.tuts.isEmpty()) return
        viewModelScope.launch {
            estatIntern.value = estat.copy(carregantMes = true)
            try {
                // The cursor is the oldest shown id from the snapshot taken before launching.
                val noves = demana(mesAnticQue = estat.tuts.last().id)
                // A reload that answered meanwhile replaced the list, carregantMes included.
                if ((estatIntern.value as? EstatTimeline.Mostrant)?.carregantMes != true) return@launch
                cache.fusiona(noves, compte.id, tipus)

                // The state is read again because it may have changed during the request.
                val actual = estatIntern.value as? EstatTimeline.Mostrant ?: return@launch
                val jaHi = actual.tuts.map { it.id }.toHashSet()
                // Older posts are appended at the end, skipping ids already shown.
                val nous = noves.filter { it.id !in jaHi }
                estatIntern.value = actual.copy(tuts = actual.tuts + nous, carregantMes = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val actual = estatIntern.value as? EstatTimeline.Mostrant ?: return@launch
                estatIntern.value = actual.copy(carregantMes = false, errorTransitori = missatgeDe(e))
            }
        }
    }

    fun favorit(tut: Status) = alternaFavorit(tut.contingut)

    fun impulsa(tut: Status) = alternaImpuls(tut.contingut)

    /** Descarta un missatge d'error transitori, deixant el contingut actual. */
    fun descartaErrorTransitori() {
        val estat = estatIntern.value as? EstatTimeline.Mostrant ?: return
        estatIntern.value = estat.copy(errorTransitori = null)
    }

    private suspend fun esperaEntreSondejos() {
        val limitFinsA = incidencies.limitFinsA(compte.id)
        // If a rate limit instant lies ahead, polling waits until then instead of the fixed
        // period. For example, a limit 12 s away gives a delay of 12000 ms instead of 30000.
        val esperaMs = limitFinsA?.toEpochMilli()?.minus(Instant.now().toEpochMilli())
        if (esperaMs != null && esperaMs > 0) {
            delay(esperaMs)
        } else {
            delay(PERIODE_SONDEIG)
        }
    }

    internal fun missatgeDe(e: Exception): String =
        e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName)

    private companion object {
        // 30 000 ms is 30 s between polls.
        const val PERIODE_SONDEIG = 30_000L
        const val MAX_PAGINES_AL_DIA = 20
    }
}
