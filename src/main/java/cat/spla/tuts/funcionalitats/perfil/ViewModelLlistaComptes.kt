package cat.spla.tuts.funcionalitats.perfil

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.ClientAPI
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.PaginaDeComptes
import cat.spla.tuts.sistema.xarxa.models.Relacio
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
 * Motor compartit de les pantalles de llistes de comptes (seguits, seguidors, favorits i impulsos
 * d'un tut, silenciats i bloquejats). Demana la pàgina amb la font indicada, carrega a més quan
 * se li demana, i manté les relacions amb cada compte de la llista.
 *
 * @property compte El compte amb què es fan les peticions.
 * @property font Quin llistat es carrega.
 */
class ViewModelLlistaComptes @AssistedInject constructor(
    @Assisted private val compte: Compte,
    @Assisted private val font: FontDeComptes,
    fabricaClients: FabricaClientsAPI,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val client: ClientAPI = fabricaClients.per(compte)

    /**
     * Cursor for the next page; null before the first load and after the last page.
     */
    private var seguent: String? = null

    private val estatIntern = MutableStateFlow<EstatLlistaComptes>(EstatLlistaComptes.Carregant)

    /**
     * L'estat de la pantalla, a observar des de la interfície.
     */
    val estat: StateFlow<EstatLlistaComptes> = estatIntern.asStateFlow()

    init {
        // The first load starts as soon as the ViewModel is created, so observers first see
        // Carregant.
        carrega()
    }

    /**
     * (Re)carrega la primera pàgina del llistat.
     */
    fun carrega() {
        viewModelScope.launch {
            val anterior = estatIntern.value
            // En recarregar, una pàgina ja visible es refresca en silenci; si recarregar falla, es
            // conserva allò que es veia i el missatge viatja pel mecanisme dels errors no fatals.
            if (anterior !is EstatLlistaComptes.Mostrant) {
                estatIntern.value = EstatLlistaComptes.Carregant
            }
            try {
                // Always restarts from the first page; the cursor is reset from this response.
                val pagina = demana(seguent = null)
                seguent = pagina.seguent
                // Built anew rather than copied, so a reload replaces the whole list instead of
                // appending.
                estatIntern.value = EstatLlistaComptes.Mostrant(
                    comptes = pagina.comptes,
                    sHaAcabat = pagina.seguent == null,
                )
                carregaRelacions(pagina.comptes)
            } catch (ce: CancellationException) {
                // Cancellation is rethrown so that clearing the ViewModel stops the work instead
                // of showing it as an error.
                throw ce
            } catch (e: Exception) {
                val actual = estatIntern.value
                estatIntern.value = if (actual is EstatLlistaComptes.Mostrant) {
                    actual.copy(errorTransitori = missatgeDe(e), limitSuperat = horaDeReinici(e))
                } else {
                    EstatLlistaComptes.Error(missatgeDe(e))
                }
            }
        }
    }

    /**
     * Demana la pàgina següent des d'on toqués; no fa res si ja s'ha arribat al final.
     */
    fun carregaMes() {
        val estat = estatIntern.value
        // Ignores calls while a load-more is running or after the last page, so scrolling cannot
        // fire duplicate requests.
        if (estat !is EstatLlistaComptes.Mostrant || estat.carregantMes || estat.sHaAcabat) {
            return
        }
        // A null cursor means there is no further page to ask for.
        val seguentPagina = seguent ?: return
        viewModelScope.launch {
            estatIntern.value = estat.copy(carregantMes = true)
            try {
                val pagina = demana(seguent = seguentPagina)
                // A reload that answered meanwhile replaced the list and the cursor, carregantMes
                // included.
                if ((estatIntern.value as? EstatLlistaComptes.Mostrant)?.carregantMes != true) return@launch
                seguent = pagina.seguent
                // Reread after the request, since relations or actions may have changed the state
                // meanwhile; if the list is no longer shown, the page is dropped.
                val estatActual = estatIntern.value as? EstatLlistaComptes.Mostrant ?: return@launch
                // Es descarta tota repetició que pugui colar-se entre pàgines.
                val vistos = estatActual.comptes.mapTo(HashSet()) { it.id }
                val noves = pagina.comptes.filter { it.id !in vistos }
                estatIntern.value = estatActual.copy(
                    comptes = estatActual.comptes + noves,
                    carregantMes = false,
                    sHaAcabat = pagina.seguent == null,
                )
                carregaRelacions(pagina.comptes)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // En un error de "load more" es conserva tota la llista i el cursor: la pàgina
                // següent es tornarà a demanar en fer més scroll.
                val estatActual = estatIntern.value as? EstatLlistaComptes.Mostrant ?: return@launch
                estatIntern.value = estatActual.copy(
                    carregantMes = false,
                    errorTransitori = missatgeDe(e),
                    limitSuperat = horaDeReinici(e),
                )
            }
        }
    }

    /**
     * The when has no else branch, so a new kind of source fails to compile until it gets a branch
     * here.
     */
    private suspend fun demana(seguent: String?): PaginaDeComptes = when (font) {
        is FontDeComptes.Seguint -> client.seguint(font.idCompte, seguent)
        is FontDeComptes.Seguidors -> client.seguidors(font.idCompte, seguent)
        is FontDeComptes.Favorits -> client.favoritsDelTut(font.idTut, seguent)
        is FontDeComptes.Impulsos -> client.impulsosDelTut(font.idTut, seguent)
        is FontDeComptes.Silenciats -> client.silenciats(seguent)
        is FontDeComptes.Bloquejats -> client.bloquejats(seguent)
    }

    private fun carregaRelacions(comptes: List<CompteRemot>) {
        // An empty page sends no relations request.
        if (comptes.isEmpty()) {
            return
        }
        viewModelScope.launch {
            try {
                val relacions = client.relacions(comptes.map { it.id })
                // Reread after the request; results are merged by id, so relations from earlier
                // pages stay and repeated ids are overwritten.
                val estat = estatIntern.value as? EstatLlistaComptes.Mostrant ?: return@launch
                estatIntern.value = estat.copy(
                    relacions = estat.relacions + relacions.associateBy { it.id },
                )
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // Sense relacions la llista es mostra igualment, però sense botons accionables.
            }
        }
    }

    /**
     * Segueix o deixa de seguir [compteRemot] segons l'estat conegut (deixar de seguir també desfà
     * una sol·licitud encara pendent).
     */
    fun alternaSeguiment(compteRemot: CompteRemot) {
        // With no relation loaded yet for this account the tap does nothing, since the toggle
        // direction is unknown.
        val relacio = relacioDe(compteRemot.id) ?: return
        actua(compteRemot.id) {
            // A pending request counts as following, so the same tap cancels it instead of sending
            // a second follow.
            if (relacio.following || relacio.requested) {
                client.deixaDeSeguir(compteRemot.id)
            } else {
                client.segueix(compteRemot.id)
            }
        }
    }

    /**
     * Silencia o dessilencia [compteRemot] segons l'estat conegut.
     */
    fun alternaSilenci(compteRemot: CompteRemot) {
        val relacio = relacioDe(compteRemot.id) ?: return
        actua(compteRemot.id) {
            if (relacio.muting) client.deixaDeSilenciar(compteRemot.id) else client.silencia(compteRemot.id)
        }
    }

    /**
     * Bloqueja o desbloqueja [compteRemot] segons l'estat conegut.
     */
    fun alternaBloqueig(compteRemot: CompteRemot) {
        val relacio = relacioDe(compteRemot.id) ?: return
        actua(compteRemot.id) {
            if (relacio.blocking) client.desbloqueja(compteRemot.id) else client.bloqueja(compteRemot.id)
        }
    }

    /**
     * Activa o desactiva la notificació de les novetats de [compteRemot] segons l'estat conegut.
     */
    fun alternaNotificacions(compteRemot: CompteRemot) {
        val relacio = relacioDe(compteRemot.id) ?: return
        actua(compteRemot.id) {
            // Only the notification flag is sent; the other follow settings are left as they are.
            client.actualitzaSeguiment(compteRemot.id, notifica = !relacio.notifying)
        }
    }

    /**
     * Mostra o amaga els impulsos de [compteRemot] segons l'estat conegut.
     */
    fun alternaImpulsos(compteRemot: CompteRemot) {
        val relacio = relacioDe(compteRemot.id) ?: return
        actua(compteRemot.id) {
            client.actualitzaSeguiment(compteRemot.id, impulsos = !relacio.mostraImpulsos)
        }
    }

    private fun relacioDe(id: String): Relacio? =
        (estatIntern.value as? EstatLlistaComptes.Mostrant)?.relacions?.get(id)

    /**
     * Executa [crida] per a [id]: bloqueja aquell botó mentre corre (perquè un toc doble no enviï
     * dues vegades) i, en acabar, substitueix la relació del compte amb la resposta del servidor.
     */
    private fun actua(id: String, crida: suspend () -> Relacio) {
        val estat = estatIntern.value as? EstatLlistaComptes.Mostrant ?: return
        // A second tap while this account's call is running is ignored.
        if (id in estat.ocupats) {
            return
        }
        viewModelScope.launch {
            estatIntern.value = estat.copy(ocupats = estat.ocupats + id)
            try {
                val relacio = crida()
                val actual = estatIntern.value as? EstatLlistaComptes.Mostrant ?: return@launch
                // The server's reply replaces the known relation, so the next toggle decides from
                // what the server reported, not from the tapped state.
                estatIntern.value = actual.copy(
                    relacions = actual.relacions + (id to relacio),
                    ocupats = actual.ocupats - id,
                )
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // Es deixa veure el missatge i es desbloqueja el botó (el següent toc tornarà a
                // intentar-ho).
                val actual = estatIntern.value as? EstatLlistaComptes.Mostrant ?: return@launch
                estatIntern.value = actual.copy(
                    ocupats = actual.ocupats - id,
                    errorTransitori = missatgeDe(e),
                    limitSuperat = horaDeReinici(e),
                )
            }
        }
    }

    /**
     * Only a rate-limit error carries a reset time; any other error gives null.
     */
    private fun horaDeReinici(e: Exception): Instant? = (e as? ErrorAPI.LimitSuperat)?.reinici

    /**
     * Falls back to a generic text naming the exception class when the exception has no message.
     */
    private fun missatgeDe(e: Exception): String =
        e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName)

    /**
     * Fàbrica assistida del motor, per a crear-lo amb el compte de treball i la font del llistat.
     */
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte, font: FontDeComptes): ViewModelLlistaComptes
    }
}
