/*
 * Shows a hashtag timeline for one account, built either from a bare tag name or from a saved tag
 * list, and publishes it through a StateFlow that starts in Carregant. carrega resolves the source
 * once and caches the target, then fetches the first page and the follow state side by side.
 * carregaMes pages back from the oldest post shown, and the follow, favourite and boost actions
 * patch the Mostrant state in place. Two bus collectors keep the list in step with updates and
 * deletions for the same account. Once posts are shown, failures go to errorTransitori instead of
 * replacing the list.
 */
package cat.spla.tuts.funcionalitats.etiqueta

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
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.models.Status

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ViewModelEtiqueta @AssistedInject constructor(
    @Assisted private val compte: Compte,
    @Assisted private val font: FontDEtiqueta,
    fabricaClients: FabricaClientsAPI,
    private val gestorLlistes: GestorLlistesDEtiquetes,
    private val cache: GestorCache,
    private val bus: BusEsdeveniments,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /** L'objectiu un cop resolta la font. */
    private var objectiu: ObjectiuDEtiqueta? = null

    /**
     * The client is bound to this account once, and every network call below goes through it.
     */
    private val client: ClientAPI = fabricaClients.per(compte)

    private val estatIntern = MutableStateFlow<EstatEtiqueta>(EstatEtiqueta.Carregant)
    val estat: StateFlow<EstatEtiqueta> = estatIntern.asStateFlow()

    /**
     * Loading starts at construction, so the view only needs to call carrega again to refresh.
     */
    init {
        carrega()
        escoltaStatusActualitzat()
        escoltaStatusEsborrat()
    }

    /** (Re)carrega la primera pàgina de tuts de l'objectiu i, si no és una llista, el seu seguiment. */
    fun carrega() {
        viewModelScope.launch {
            val anterior = estatIntern.value
            // A reload over an existing Mostrant keeps the current posts on screen; only from
            // Carregant or Error does the loading state appear.
            if (anterior !is EstatEtiqueta.Mostrant) estatIntern.value = EstatEtiqueta.Carregant
            try {
                // resol gives null only for a list source whose list could not be found, which
                // ends in Error with the llista_no_existeix string.
                val actual = resol() ?: run {
                    estatIntern.value = EstatEtiqueta.Error(context.getString(R.string.llista_no_existeix))
                    return@launch
                }
                // Both requests run concurrently inside coroutineScope. Only the timeline fetch
                // can fail the load, because seguimentOSilenci absorbs its own errors. The new
                // Mostrant is built from just these four fields, so flags from the previous state
                // take their defaults.
                estatIntern.value = coroutineScope {
                    val totsElsTuts = async { client.tutsAmbEtiqueta(actual.nom, filtres = actual.filtres) }
                    // Lists get seguint null, which turns alternaSeguiment into a no-op for them.
                    val seSeguimEtiqueta = async { if (actual.esLlista) null else seguimentOSilenci(actual.nom) }
                    EstatEtiqueta.Mostrant(
                        tuts = totsElsTuts.await(),
                        titol = actual.titol,
                        seguint = seSeguimEtiqueta.await(),
                        esLlista = actual.esLlista,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that clearing the view model is not reported as a
                // load error.
                throw e
            } catch (e: Exception) {
                val enAra = estatIntern.value
                if (enAra is EstatEtiqueta.Mostrant) {
                    estatIntern.value = enAra.copy(errorTransitori = missatgeDe(e))
                } else {
                    estatIntern.value = EstatEtiqueta.Error(missatgeDe(e))
                }
            }
        }
    }

    /** Resol la font a un [ObjectiuDEtiqueta] i el desa. */
    private suspend fun resol(): ObjectiuDEtiqueta? {
        // The target is memoised, so a list edited after resolution keeps its old tag and filters
        // for this view model's lifetime.
        val enCache = objectiu
        if (enCache != null) return enCache
        val nouObjectiu = when (val f = font) {
            is FontDEtiqueta.Nom ->
                ObjectiuDEtiqueta(nom = f.nom, filtres = null, titol = "#${f.nom}", esLlista = false)
            is FontDEtiqueta.Llista -> {
                val llista = gestorLlistes.una(compte.id, f.id)
                llista?.let { ObjectiuDEtiqueta(it.etiquetaPrimaria, it.filtres, it.titol, esLlista = true) }
            }
        }
        // A null result is stored as well, so a missing list is looked up again on the next
        // carrega.
        objectiu = nouObjectiu
        return nouObjectiu
    }

    /** Si se segueix l'etiqueta, o `null` si la consulta falla. */
    private suspend fun seguimentOSilenci(nom: String): Boolean? = try {
        client.etiqueta(nom).following
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }

    /** Carrega la pàgina següent i l'afegeix a la llista (sense duplicats). */
    fun carregaMes() {
        // Paging only runs when posts are shown and no page request or end is pending. An empty
        // list has no cursor, so nothing is requested.
        val actual = estatIntern.value as? EstatEtiqueta.Mostrant ?: return
        if (actual.carregantMes || actual.sHaAcabat) return
        val cursor = actual.tuts.lastOrNull()?.id ?: return
        val objectiuResolt = objectiu ?: return
        viewModelScope.launch {
            // This copies the snapshot taken before launch, not whatever the state is by now.
            estatIntern.value = actual.copy(carregantMes = true)
            try {
                val seguent = client.tutsAmbEtiqueta(objectiuResolt.nom, mesAnticQue = cursor, filtres = objectiuResolt.filtres)
                val enAra = estatIntern.value as? EstatEtiqueta.Mostrant ?: return@launch
                // A reload that answered meanwhile replaced the list, carregantMes included.
                if (!enAra.carregantMes) return@launch
                // Descarta els tuts que ja hi són.
                val ids = enAra.tuts.mapTo(HashSet()) { it.id }
                // For example, with ids 5 and 4 already shown and a page of 4, 3 and 2, only 3 and
                // 2 are appended.
                val nous = seguent.filterNot { it.id in ids }
                estatIntern.value = enAra.copy(
                    tuts = enAra.tuts + nous,
                    carregantMes = false,
                    sHaAcabat = seguent.isEmpty(),
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val enAra = estatIntern.value as? EstatEtiqueta.Mostrant ?: return@launch
                estatIntern.value = enAra.copy(carregantMes = false, errorTransitori = missatgeDe(e))
            }
        }
    }

    /** Alterna el seguiment de l'etiqueta. */
    fun alternaSeguiment() {
        val actual = estatIntern.value as? EstatEtiqueta.Mostrant ?: return
        // A null seguint, for a list or a failed follow query, means there is nothing to toggle.
        val ara = actual.seguint ?: return
        if (actual.canviantSeguiment) return
        val nom = objectiu?.nom ?: return
        viewModelScope.launch {
            estatIntern.value = actual.copy(canviantSeguiment = true)
            try {
                // The following flag comes from the server's reply rather than being assumed to be
                // the negation.
                val etiqueta = if (ara) client.deixaDeSeguirEtiqueta(nom) else client.segueixEtiqueta(nom)
                val enAra = estatIntern.value as? EstatEtiqueta.Mostrant ?: return@launch
                estatIntern.value = enAra.copy(seguint = etiqueta.following, canviantSeguiment = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val enAra = estatIntern.value as? EstatEtiqueta.Mostrant ?: return@launch
                val limit = e as? ErrorAPI.LimitSuperat
                // A rate-limit error records its reset time in limitSuperat and shows no message;
                // any other error shows its message.
                estatIntern.value = enAra.copy(canviantSeguiment = false, limitSuperat = limit?.reinici, errorTransitori = if (limit != null) null else missatgeDe(e))
            }
        }
    }

    fun alternaFavorit(tut: Status) {
        val contingut = tut.contingut
        // The direction is taken from the post's flag at call time: favourited false leads to
        // marcaFavorit.
        val marcar = !contingut.favourited
        actua { if (marcar) client.marcaFavorit(contingut.id) else client.treuFavorit(contingut.id) }
    }

    fun alternaImpuls(tut: Status) {
        val contingut = tut.contingut
        val marcar = !contingut.reblogged
        actua { if (marcar) client.impulsa(contingut.id) else client.treuImpuls(contingut.id) }
    }

    /**
     * Applies the server-returned Status to the list with substituint, then updates the cache and
     * emits StatusActualitzat so other screens can follow. A failure leaves the list untouched and
     * only sets errorTransitori.
     */
    private fun actua(accio: suspend () -> Status) {
        viewModelScope.launch {
            try {
                val actualitzat = accio()
                val actual = estatIntern.value as? EstatEtiqueta.Mostrant ?: return@launch
                estatIntern.value = actual.copy(tuts = actual.tuts.substituint(actualitzat))
                cache.actualitza(actualitzat, compte.id)
                bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, actualitzat))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val actual = estatIntern.value as? EstatEtiqueta.Mostrant ?: return@launch
                estatIntern.value = actual.copy(errorTransitori = missatgeDe(e))
            }
        }
    }

    private fun escoltaStatusActualitzat() {
        viewModelScope.launch {
            // This collects for the view model's whole lifetime. Events for other accounts are
            // ignored, and an event arriving outside Mostrant is dropped, not queued.
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.StatusActualitzat) return@collect
                if (esdeveniment.compteID != compte.id) return@collect
                val actual = estatIntern.value as? EstatEtiqueta.Mostrant ?: return@collect
                estatIntern.value = actual.copy(tuts = actual.tuts.substituint(esdeveniment.tut))
            }
        }
    }

    private fun escoltaStatusEsborrat() {
        viewModelScope.launch {
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.StatusEsborrat) return@collect
                if (esdeveniment.compteID != compte.id) return@collect
                val actual = estatIntern.value as? EstatEtiqueta.Mostrant ?: return@collect
                // The post is removed by its id from the shown list.
                estatIntern.value = actual.copy(tuts = actual.tuts.senseElTut(esdeveniment.idTut))
            }
        }
    }

    /** Descarta el missatge i l'hora de reinici. */
    fun descartaErrorTransitori() {
        val actual = estatIntern.value as? EstatEtiqueta.Mostrant ?: return
        // Both fields are cleared together, so the message and the rate-limit notice are dismissed
        // at once.
        estatIntern.value = actual.copy(errorTransitori = null, limitSuperat = null)
    }

    /**
     * When the exception has no message, this falls back to the generic string with the
     * exception's simple class name.
     */
    private fun missatgeDe(e: Exception): String = e.message
        ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName)

    /**
     * The Hilt assisted factory supplies the account and source at runtime; the other constructor
     * parameters are injected.
     */
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte, font: FontDEtiqueta): ViewModelEtiqueta
    }
}
