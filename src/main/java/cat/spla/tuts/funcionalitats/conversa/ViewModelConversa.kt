package cat.spla.tuts.funcionalitats.conversa

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.timeline.senseElTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.dades.GestorCache
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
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

/**
 * Conversa al voltant d'un tut concret: el detall del tut i el seu context
 * (anteriors i respostes). Després d'alternar favorit o impuls, el tut es
 * mostra i es desa a la memòria cau tal com l'ha retornat el servidor.
 */
class ViewModelConversa @AssistedInject constructor(
    @Assisted private val compte: Compte,
    @Assisted private val idTut: String,
    fabricaClients: FabricaClientsAPI,
    private val cache: GestorCache,
    private val bus: BusEsdeveniments,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte, idTut: String): ViewModelConversa
    }

    private val client = fabricaClients.per(compte)

    private val estatIntern = MutableStateFlow<EstatConversa>(EstatConversa.Carregant)
    val estat: StateFlow<EstatConversa> = estatIntern.asStateFlow()

    init {
        carrega()
        escoltaRespostesPublicades()
        escoltaStatusActualitzat()
        escoltaStatusEsborrat()
    }

    /**
     * Un tut esborrat des d'una altra pantalla es treu dels anteriors i de les
     * respostes del fil.
     */
    private fun escoltaStatusEsborrat() {
        viewModelScope.launch {
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.StatusEsborrat) return@collect
                // Events from other accounts are ignored.
                if (esdeveniment.compteID != compte.id) return@collect
                val estat = estatIntern.value
                // Events that arrive while loading or in error are ignored. The next successful
                // load brings the current thread.
                if (estat !is EstatConversa.Mostrant) return@collect
                estatIntern.value = estat.copy(
                    anteriors = estat.anteriors.senseElTut(esdeveniment.idTut),
                    respostes = estat.respostes.senseElTut(esdeveniment.idTut),
                )
            }
        }
    }

    /**
     * Un tut actualitzat des d'una altra pantalla reemplaça la còpia
     * corresponent del fil sense dur a terme cap petició.
     */
    private fun escoltaStatusActualitzat() {
        viewModelScope.launch {
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.StatusActualitzat) return@collect
                if (esdeveniment.compteID != compte.id) return@collect
                val estat = estatIntern.value
                if (estat !is EstatConversa.Mostrant) return@collect
                estatIntern.value = estat.ambElTutSubstituit(esdeveniment.tut)
            }
        }
    }

    fun carrega() {
        viewModelScope.launch {
            val estatActual = estatIntern.value
            // A reload keeps the thread already on screen. Only a first load, or a retry after an
            // error, shows the loading state.
            if (estatActual !is EstatConversa.Mostrant) {
                estatIntern.value = EstatConversa.Carregant
            }
            try {
                // The detail and the context are requested in parallel. Both must succeed before
                // the thread is shown. coroutineScope hands the first failure to the catch below,
                // instead of cancelling this coroutine.
                estatIntern.value = coroutineScope {
                    val detall = async { client.tut(idTut) }
                    val conversa = async { client.conversa(idTut) }
                    val fil = conversa.await()
                    EstatConversa.Mostrant(
                        anteriors = fil.ancestors,
                        tut = detall.await(),
                        respostes = fil.descendants,
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine (for example when the ViewModel is
                // cleared) is not shown to the user as an error message.
                throw e
            } catch (e: Exception) {
                // If a reload fails, the visible thread stays and gets a transient message. Only a
                // failure with nothing shown becomes the Error state.
                estatIntern.value = when (val actual = estatIntern.value) {
                    is EstatConversa.Mostrant ->
                        actual.copy(errorTransitori = missatgeDe(e))
                    else -> EstatConversa.Error(missatgeDe(e))
                }
            }
        }
    }

    private fun escoltaRespostesPublicades() {
        viewModelScope.launch {
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.TutPublicat) return@collect
                if (esdeveniment.compteID != compte.id) return@collect
                val estat = estatIntern.value
                if (estat !is EstatConversa.Mostrant) return@collect
                val nou = esdeveniment.tut
                // Ids of ancestors, the tut itself and replies, built into one set.
                val fil = estat.anteriors.mapTo(HashSet()) { it.id } +
                    estat.tut.id + estat.respostes.map { it.id }
                // Només s'afegeixen respostes a algun tut del fil visible, i
                // cap que ja hi sigui.
                if (nou.respostaA !in fil || nou.id in fil) return@collect
                estatIntern.value = estat.copy(respostes = estat.respostes + nou)
            }
        }
    }

    fun alternaFavorit(tut: Status) {
        // The favourite flag and the id come from contingut, not from tut. They are read before
        // launching, so the toggle direction follows the state at the time of the call.
        val objectiu = tut.contingut
        actua {
            if (objectiu.favourited) client.treuFavorit(objectiu.id)
            else client.marcaFavorit(objectiu.id)
        }
    }

    fun alternaImpuls(tut: Status) {
        // Same as alternaFavorit: the reblogged flag is read from contingut before the call.
        val objectiu = tut.contingut
        actua {
            if (objectiu.reblogged) client.treuImpuls(objectiu.id)
            else client.impulsa(objectiu.id)
        }
    }

    private fun actua(crida: suspend () -> Status) {
        viewModelScope.launch {
            try {
                val actualitzat = crida()
                val estat = estatIntern.value
                // If the thread is no longer shown, the result is dropped without updating the
                // cache or emitting on the bus.
                if (estat !is EstatConversa.Mostrant) return@launch
                estatIntern.value = estat.ambElTutSubstituit(actualitzat)
                // The local state is updated before the event is emitted. This ViewModel's own
                // collector receives that event too and applies the same replacement again.
                cache.actualitza(actualitzat, compte.id)
                // El bus propaga el resultat de l'acció a la resta de
                // pantalles amb còpies del tut.
                bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, actualitzat))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val estat = estatIntern.value
                if (estat !is EstatConversa.Mostrant) return@launch
                estatIntern.value = estat.copy(errorTransitori = missatgeDe(e))
            }
        }
    }

    fun descartaErrorTransitori() {
        val estat = estatIntern.value
        // Only the Mostrant state carries a transient message.
        if (estat !is EstatConversa.Mostrant) return
        estatIntern.value = estat.copy(errorTransitori = null)
    }

    /**
     * When the exception has no message, a generic text with the exception's class name is used
     * instead.
     */
    private fun missatgeDe(e: Exception): String =
        e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName)
}
