package cat.spla.tuts.funcionalitats.llistadetuts

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.timeline.substituint
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.dades.GestorCache
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.models.Status
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel d'una llista de tuts: els favorits o marcadors d'un compte, o les cites d'un tut.
 *
 * Escolta el bus d'esdeveniments per reflectir canvis fets des d'altres pantalles sense haver
 * de tornar a demanar la pàgina sencera.
 */
class ViewModelLlistaDeTuts @AssistedInject constructor(
    @Assisted private val compte: Compte,
    @Assisted private val font: FontDeTuts,
    fabricaClients: FabricaClientsAPI,
    private val cache: GestorCache,
    private val bus: BusEsdeveniments,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val client = fabricaClients.per(compte)

    private val estatIntern = MutableStateFlow<EstatLlistaDeTuts>(EstatLlistaDeTuts.Carregant)
    val estat: StateFlow<EstatLlistaDeTuts> = estatIntern.asStateFlow()

    /** Cursor de la pàgina següent, o ``null`` si no n'hi ha més o encara no s'ha carregat res. */
    private var seguent: String? = null

    init {
        carrega()
        escoltaStatusActualitzat()
    }

    /** Carrega (o recarrega) la llista des del principi. */
    fun carrega() {
        viewModelScope.launch {
            val anterior = estatIntern.value
            // A reload keeps the list already on screen instead of dropping back to Carregant, so
            // refreshing doesn't blank the page.
            if (anterior !is EstatLlistaDeTuts.Mostrant) {
                estatIntern.value = EstatLlistaDeTuts.Carregant
            }
            try {
                // A null cursor requests the first page.
                val pagina = demana(max = null)
                seguent = pagina.seguent
                estatIntern.value = EstatLlistaDeTuts.Mostrant(
                    tuts = pagina.tuts,
                    sHaAcabat = pagina.seguent == null,
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops when the scope is cleared,
                // instead of being reported as a load error.
                throw e
            } catch (e: Exception) {
                // Si ja teníem una llista pintada, un error no la buida: només s'hi desa el missatge;
                // en cas contrari, es passa a l'estat d'error.
                val actual = estatIntern.value
                estatIntern.value = if (actual is EstatLlistaDeTuts.Mostrant) {
                    // The old list stays, and `limitSuperat` is set only when the rate limit was
                    // exceeded.
                    actual.copy(errorTransitori = missatgeDe(e), limitSuperat = horaDeReinici(e))
                } else {
                    EstatLlistaDeTuts.Error(missatgeDe(e))
                }
            }
        }
    }

    /** Carrega la pàgina següent i l'afegeix al final; ignorat si ja s'està carregant o no n'hi ha més. */
    fun carregaMes() {
        val mostrant = estatIntern.value as? EstatLlistaDeTuts.Mostrant ?: return
        val max = seguent
        if (mostrant.carregantMes || mostrant.sHaAcabat || max == null) return
        viewModelScope.launch {
            // The flag is set before the request, so repeated calls while the page is in flight
            // stop at the guard above.
            estatIntern.value = mostrant.copy(carregantMes = true)
            try {
                val pagina = demana(max)
                // A reload that answered meanwhile replaced the list and the cursor, carregantMes
                // included.
                if ((estatIntern.value as? EstatLlistaDeTuts.Mostrant)?.carregantMes != true) return@launch
                seguent = pagina.seguent
                // State is re-read after the request because events or actions may have changed
                // the list meanwhile; copying `mostrant` would undo them.
                val actual = estatIntern.value as? EstatLlistaDeTuts.Mostrant ?: return@launch
                // Desduplica per id abans d'afegir, per no repetir tuts que ja són a la llista.
                val idsExistents = actual.tuts.map { it.id }.toHashSet()
                // For example, with ids 1, 2 and 3 listed and a page of 3 and 4, only 4 is
                // appended.
                val noves = pagina.tuts.filter { it.id !in idsExistents }
                estatIntern.value = actual.copy(
                    tuts = actual.tuts + noves,
                    carregantMes = false,
                    sHaAcabat = pagina.seguent == null,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val actual = estatIntern.value as? EstatLlistaDeTuts.Mostrant ?: return@launch
                // Un error en una pàgina següent no tira a terra la llista: només s'atura la càrrega.
                estatIntern.value = actual.copy(
                    carregantMes = false,
                    errorTransitori = missatgeDe(e),
                    limitSuperat = horaDeReinici(e),
                )
            }
        }
    }

    /**
     * The local copy of `font` lets the `Cites` branch smart-cast and read `idTut`.
     */
    private suspend fun demana(max: String?) = when (val font = font) {
        is FontDeTuts.Favorits -> client.favorits(max)
        is FontDeTuts.Marcadors -> client.marcadors(max)
        is FontDeTuts.Cites -> client.cites(font.idTut, max)
    }

    /** Alterna el marcador de favorit d'un tut. */
    fun alternaFavorit(tut: Status) {
        // This acts on `contingut`: both its favourite flag and its id decide the call.
        val objectiu = tut.contingut
        actua { if (objectiu.favourited) client.treuFavorit(objectiu.id) else client.marcaFavorit(objectiu.id) }
    }

    /** Alterna impulsar/desfer un impuls d'un tut. */
    fun alternaImpuls(tut: Status) {
        val objectiu = tut.contingut
        actua { if (objectiu.reblogged) client.treuImpuls(objectiu.id) else client.impulsa(objectiu.id) }
    }

    private fun actua(block: suspend () -> Status) {
        viewModelScope.launch {
            try {
                val resultat = block()
                val mostrant = estatIntern.value as? EstatLlistaDeTuts.Mostrant ?: return@launch
                // Se substitueix el tut al lloc, es desa a la cau i s'avisa la resta de pantalles.
                estatIntern.value = mostrant.copy(tuts = mostrant.tuts.substituint(resultat))
                // Once the list is updated, the cache and the bus get the same result the API
                // returned.
                cache.actualitza(resultat, compte.id)
                bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, resultat))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val mostrant = estatIntern.value as? EstatLlistaDeTuts.Mostrant ?: return@launch
                // A failed action leaves the list untouched and only sets the message and any
                // reset time.
                estatIntern.value = mostrant.copy(errorTransitori = missatgeDe(e), limitSuperat = horaDeReinici(e))
            }
        }
    }

    /**
     * Manté la llista quadrada amb canvis fets fora de la pantalla: substitueix els tuts actualitzats
     * i en retira els esborrats o els que han deixat de ser favorits o marcadors.
     */
    private fun escoltaStatusActualitzat() {
        viewModelScope.launch {
            bus.esdeveniments.collect { esdeveniment ->
                // Només interessen les actualitzacions i els esborrats; la resta s'ignora.
                if (esdeveniment !is EsdevenimentTuts.StatusActualitzat &&
                    esdeveniment !is EsdevenimentTuts.StatusEsborrat
                ) return@collect
                val mostrant = estatIntern.value as? EstatLlistaDeTuts.Mostrant ?: return@collect
                when (esdeveniment) {
                    is EsdevenimentTuts.StatusEsborrat -> {
                        // Events for other accounts are ignored, because this list belongs to
                        // `compte` only.
                        if (esdeveniment.compteID != compte.id) return@collect
                        estatIntern.value = mostrant.copy(
                            tuts = mostrant.tuts.filter {
                                // This drops entries whose own id or `contingut` id matches, so
                                // every entry showing the deleted tut goes.
                                it.id != esdeveniment.idTut && it.contingut.id != esdeveniment.idTut
                            },
                        )
                    }
                    is EsdevenimentTuts.StatusActualitzat -> {
                        if (esdeveniment.compteID != compte.id) return@collect
                        val tut = esdeveniment.tut
                        val esFavorit = when (font) {
                            is FontDeTuts.Favorits -> tut.contingut.favourited
                            is FontDeTuts.Marcadors -> tut.contingut.bookmarked
                            // A les cites no es retira cap tut: només s'actualitzen els que ja hi són.
                            is FontDeTuts.Cites -> true
                        }
                        // In `Favorits` and `Marcadors`, a tut that lost that flag is removed;
                        // otherwise it is replaced in place.
                        estatIntern.value = if (esFavorit) {
                            mostrant.copy(tuts = mostrant.tuts.substituint(tut))
                        } else {
                            // This filters by `contingut` id, so every entry showing that content
                            // leaves the list.
                            mostrant.copy(tuts = mostrant.tuts.filter { it.contingut.id != tut.contingut.id })
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /** Si [e] és un límit de crides superat, l'instant de reinici; ``null`` en qualsevol altre cas. */
    private fun horaDeReinici(e: Exception): Instant? = (e as? ErrorAPI.LimitSuperat)?.reinici

    private fun missatgeDe(e: Exception): String =
        e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName)

    @AssistedFactory
    interface Fabrica {
        // `compte` and `font` are given at creation; the other dependencies come from injection.
        fun crea(compte: Compte, font: FontDeTuts): ViewModelLlistaDeTuts
    }
}
