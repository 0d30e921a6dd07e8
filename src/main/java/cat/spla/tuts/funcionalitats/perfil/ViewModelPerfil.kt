package cat.spla.tuts.funcionalitats.perfil

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.dades.GestorCache
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.xarxa.ClientAPI
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.models.Relacio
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
 * Perfil d'un compte: consulta el compte, la relació amb ell i els seus tuts.
 * El client es crea pel compte indicat.
 */
class ViewModelPerfil @AssistedInject constructor(
    @Assisted internal val compte: Compte,
    @Assisted internal val idCompte: String,
    fabricaClients: FabricaClientsAPI,
    internal val cache: GestorCache,
    internal val bus: BusEsdeveniments,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte, idCompte: String): ViewModelPerfil
    }

    /** Id del darrer tut vist a la pàgina d'impulsos, abans de filtrar. */
    private var cursorCruImpulsos: String? = null
    private var finalDelPerfil = false

    internal val client: ClientAPI = fabricaClients.per(compte)
    /**
     * True when the profile shown belongs to the account the client was built for.
     */
    internal val esComptePropi = idCompte == compte.accountId

    internal val estatIntern = MutableStateFlow<EstatPerfil>(EstatPerfil.Carregant)
    val estat: StateFlow<EstatPerfil> = estatIntern.asStateFlow()

    init {
        carrega()
        escoltaStatusActualitzat(bus)
        escoltaStatusEsborrat(bus)
    }

    fun carrega() {
        viewModelScope.launch {
            // Si ja es mostrava el perfil, es conserva mentre es recarrega.
            val actual = estatIntern.value
            // An existing profile stays on screen while reloading, and a failure then becomes a
            // transient error instead of replacing it.
            if (actual !is EstatPerfil.Mostrant) estatIntern.value = EstatPerfil.Carregant
            try {
                coroutineScope {
                    // Perfil, relació i tuts es demanen en paral·lel.
                    val quiEs = async { quiEs() }
                    // A failed relation lookup yields null instead of failing the whole load.
                    // alternaSeguiment then does nothing.
                    val laSevaRelacio = async { laSevaRelacio() }
                    val seusTuts = async { seusTuts() }
                    val compteRemot = quiEs.await()
                    estatIntern.value =
                        EstatPerfil.Mostrant(
                            compte = compteRemot,
                            tuts = if (compteRemot.estaActiu) seusTuts.await() else emptyList(),
                            esComptePropi = esComptePropi,
                            relacio = laSevaRelacio.await(),
                        )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine ends normally instead of being
                // shown as an error.
                throw e
            } catch (e: Exception) {
                val a = estatIntern.value
                estatIntern.value =
                    if (a is EstatPerfil.Mostrant) {
                        a.copy(errorTransitori = missatgeDe(e))
                    } else {
                        EstatPerfil.Error(missatgeDe(e))
                    }
            }
        }
    }

    /** Relació amb el compte mostrat; null si la crida falla. */
    internal suspend fun relacioOSilenci(): Relacio? =
        try {
            client.relacio(idCompte)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }

    fun canviaTipus(nou: TipusTutsDePerfil) {
        val actual = estatIntern.value as? EstatPerfil.Mostrant ?: return
        if (actual.tipus == nou) return

        // Reset boost paging so a later IMPULSOS load starts from the newest item again.
        cursorCruImpulsos = null

        finalDelPerfil = false

        estatIntern.value =
            actual.copy(
                tipus = nou,
                tuts = emptyList(),
                carregantTuts = true,
                carregantMes = false,
                sHaAcabat = false,
            )

        viewModelScope.launch {
            try {
                val tuts = demanaTuts(nou)

                // Drop the result if the screen left Mostrant or the user picked another type
                // while the request ran, so lists of two types are never mixed.
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@launch

                if (a.tipus != nou) return@launch

                estatIntern.value = a.copy(carregantTuts = false, tuts = tuts)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@launch

                estatIntern.value = a.copy(carregantTuts = false, errorTransitori = missatgeDe(e))
            }
        }
    }

    /**
     * Demana la pàgina inicial de perfil segons el tipus:
     * - [TipusTutsDePerfil.TUTS]: sense respostes, amb els fixats.
     * - [TipusTutsDePerfil.TUTS_I_RESPOSTES]: amb els fixats.
     * - [TipusTutsDePerfil.IMPULSOS]: una pàgina de [TUTS_PER_PAGINA] sense respostes, filtrada als
     *   impulsos; desa el cursor cru i marca el final si la pàgina no és plena.
     */
    internal suspend fun demanaTuts(tipus: TipusTutsDePerfil): List<Status> =
        when (tipus) {
            TipusTutsDePerfil.TUTS -> client.tutsDelCompte(idCompte, senseRespostes = true, incloureFixats = true)

            TipusTutsDePerfil.TUTS_I_RESPOSTES ->
                client.tutsDelCompte(
                    idCompte,
                    incloureFixats = true,
                )

            TipusTutsDePerfil.IMPULSOS -> {
                val pagina = client.tutsDelCompte(
                    idCompte,
                    senseRespostes = true,
                    limit = TUTS_PER_PAGINA,
                )
                // Keep the id of the last item of the raw page, before filtering, so the next
                // request continues after everything already read. With 40 items of which 3 are
                // boosts, the cursor is the 40th item's id, not the 3rd boost's.
                cursorCruImpulsos = pagina.lastOrNull()?.id
                // A page shorter than TUTS_PER_PAGINA means the server has nothing older. Here
                // this only sets finalDelPerfil; sHaAcabat is decided later in carregaMes.
                if (pagina.size < TUTS_PER_PAGINA) {
                    finalDelPerfil = true
                }
                pagina.filter { it.reblog != null }
            }
        }

    /**
     * Carrega la pàgina següent:
     * - [TipusTutsDePerfil.TUTS]/[TipusTutsDePerfil.TUTS_I_RESPOSTES]: a partir del darrer tut acumulat.
     * - [TipusTutsDePerfil.IMPULSOS]: a partir del darrer id cru vist, fins a [MAX_PAGINES_IMPULSOS]
     *   pàgines; s'acaba quan el servidor ja no serveix pàgines plenes i no queden impulsos.
     */
    fun carregaMes() {
        val actual = estatIntern.value as? EstatPerfil.Mostrant ?: return

        if (actual.carregantMes || actual.carregantTuts || actual.sHaAcabat || !actual.compte.estaActiu) {
            return
        }

        val tipus = actual.tipus

        // With no cursor (empty list, or no raw boost page read yet) there is nothing to page
        // from.
        val cursor = when (tipus) {
            TipusTutsDePerfil.IMPULSOS -> cursorCruImpulsos
            else -> actual.tuts.lastOrNull()?.id
        } ?: return

        viewModelScope.launch {
            // carregantMes makes the guard above reject further calls until this finishes.
            estatIntern.value = actual.copy(carregantMes = true)
            try {
                val pagina = when (tipus) {
                    TipusTutsDePerfil.IMPULSOS -> mesImpulsos(cursor, tipus)

                    TipusTutsDePerfil.TUTS ->
                        client.tutsDelCompte(
                            idCompte,
                            mesAnticQue = cursor,
                            senseRespostes = true,
                            incloureFixats = true,
                        )

                    TipusTutsDePerfil.TUTS_I_RESPOSTES ->
                        client.tutsDelCompte(
                            idCompte,
                            mesAnticQue = cursor,
                            incloureFixats = true,
                        )
                }
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@launch

                // Same guard as in canviaTipus. A page for a type no longer shown is discarded, and
                // so is one that a reload overtook (it rebuilt the list with carregantMes false).
                if (a.tipus != tipus || !a.carregantMes) return@launch

                // Items whose id is already in the list are dropped, so the accumulated list holds
                // each id once.
                val jaHi = a.tuts.mapTo(HashSet()) { it.id }

                val nous = pagina.filter { it.id !in jaHi }

                val tots = a.tuts + nous

                val sHaAcabat = if (tipus == TipusTutsDePerfil.IMPULSOS) {
                    // For boosts, an empty result alone does not end the list, because up to 5
                    // pages (200 items) may hold no boost at all. It ends only when the server
                    // also returned a short page.
                    finalDelPerfil && pagina.isEmpty()
                } else {
                    // This tests the page before dropping duplicates. A page made only of items
                    // already shown does not end the list.
                    pagina.isEmpty()
                }
                estatIntern.value =
                    a.copy(
                        carregantMes = false,
                        tuts = tots,
                        sHaAcabat = sHaAcabat,
                    )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@launch

                estatIntern.value = a.copy(carregantMes = false, errorTransitori = missatgeDe(e))
            }
        }
    }

    /**
     * Busca impulsos a partir de [desDe], fins a [MAX_PAGINES_IMPULSOS] pàgines, i retorna els de la
     * primera pàgina que en tingui; buit si s'arriba al final del perfil o ha canviat el tipus.
     */
    private suspend fun mesImpulsos(desDe: String, tipusFix: TipusTutsDePerfil): List<Status> {
        var cursor = desDe
        repeat(MAX_PAGINES_IMPULSOS) {
            val pagina = client.tutsDelCompte(
                idCompte,
                mesAnticQue = cursor,
                senseRespostes = true,
                limit = TUTS_PER_PAGINA,
            )
            // Checked after every request. If the type changed meanwhile, stop before writing
            // cursorCruImpulsos, which canviaTipus has reset for the new type.
            val a = estatIntern.value as? EstatPerfil.Mostrant ?: return emptyList()

            if (a.tipus != tipusFix) return emptyList()

            // An empty page leaves both cursors unchanged.
            pagina.lastOrNull()?.id?.let { id ->
                cursorCruImpulsos = id
                cursor = id
            }
            if (pagina.size < TUTS_PER_PAGINA) {
                finalDelPerfil = true
            }
            val reblogs = pagina.filter { it.reblog != null }
            if (reblogs.isNotEmpty()) return reblogs
            // Once the server serves a short page there is nothing older, so stop without spending
            // the remaining requests.
            if (finalDelPerfil) return emptyList()
        }
        // After MAX_PAGINES_IMPULSOS full pages without boosts this returns empty while
        // finalDelPerfil stays false, so the list is not ended and the next call resumes from
        // cursorCruImpulsos.
        return emptyList()
    }

    fun alternaSeguiment() {
        val actual = estatIntern.value as? EstatPerfil.Mostrant ?: return

        val relacio = actual.relacio ?: return

        // Following one's own account is not offered, and a second toggle waits for the one in
        // progress.
        if (actual.canviantSeguiment || actual.esComptePropi) return
        viewModelScope.launch {
            // Any earlier retry instant is cleared when a new attempt starts.
            estatIntern.value =
                actual.copy(
                    canviantSeguiment = true,
                    limitSuperat = null,
                )
            try {
                val estavaSeguint = relacio.following
                val nova =
                    when {
                        estavaSeguint -> client.deixaDeSeguir(idCompte)
                        else -> client.segueix(idCompte)
                    }
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@launch
                estatIntern.value = a.copy(canviantSeguiment = false, relacio = nova)
                // The event is sent only on a transition from following to not following.
                if (estavaSeguint && !nova.following) {
                    bus.emet(
                        EsdevenimentTuts.UsuariDeixatDeSeguir(
                            compteID = compte.id,
                            idCompteDeixat = idCompte,
                        ),
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@launch
                // A rate limit shows no message. It exposes the server's reset instant in
                // limitSuperat instead.
                val limit = e as? ErrorAPI.LimitSuperat
                estatIntern.value =
                    a.copy(
                        canviantSeguiment = false,
                        errorTransitori = if (limit != null) null else missatgeDe(e),
                        limitSuperat = limit?.reinici,
                    )
            }
        }
    }

    /** Substitueix a la llista els tuts que s'han actualitzat. */
    private fun escoltaStatusActualitzat(bus: BusEsdeveniments) {
        viewModelScope.launch {
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.StatusActualitzat) return@collect
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@collect
                val nou = esdeveniment.tut
                // Matched by the item's own id, or by contingut.id so a wrapper keeps itself and
                // takes the updated original.
                val nouContingut = nou.contingut
                estatIntern.value = a.copy(
                    tuts = a.tuts.map {
                        when {
                            it.id == nou.id -> nou
                            it.contingut.id == nouContingut.id ->
                                if (it.reblog != null) it.copy(reblog = nouContingut) else nouContingut
                            else -> it
                        }
                    },
                )
            }
        }
    }

    /** Alterna el favorit del tut. */
    fun alternaFavorit(tut: Status) {
        val contingut = tut.contingut
        actua {
            // Acts on contingut and does not touch the list directly. The result goes out on the
            // bus and reaches the list through escoltaStatusActualitzat.
            if (contingut.favourited) client.treuFavorit(contingut.id) else client.marcaFavorit(contingut.id)
        }
    }

    /** Alterna l'impuls (reblog) del tut. */
    fun alternaImpuls(tut: Status) {
        val contingut = tut.contingut
        actua {
            if (contingut.reblogged) client.treuImpuls(contingut.id) else client.impulsa(contingut.id)
        }
    }

    private fun actua(crida: suspend () -> Status) {
        viewModelScope.launch {
            try {
                val actualitzat = crida()
                bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, actualitzat))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@launch
                estatIntern.value = a.copy(errorTransitori = missatgeDe(e))
            }
        }
    }

    fun descartaErrorTransitori() {
        val actual = estatIntern.value as? EstatPerfil.Mostrant ?: return
        // Also clears the rate-limit instant, which has no message of its own.
        estatIntern.value = actual.copy(errorTransitori = null, limitSuperat = null)
    }

    /** Treu de la llista els tuts esborrats. */
    private fun escoltaStatusEsborrat(bus: BusEsdeveniments) {
        viewModelScope.launch {
            bus.esdeveniments.collect { esdeveniment ->
                if (esdeveniment !is EsdevenimentTuts.StatusEsborrat) return@collect
                val a = estatIntern.value as? EstatPerfil.Mostrant ?: return@collect
                // Compares contingut.id, not the item's own id.
                estatIntern.value = a.copy(tuts = a.tuts.filter { it.contingut.id != esdeveniment.idTut })
            }
        }
    }

    /** Missatge de l'excepció o, si no en porta, un de genèric amb el nom de la classe. */
    internal fun missatgeDe(e: Exception): String =
        e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName)

    private companion object {
        /** Pàgines com a màxim que es recorren per trobar impulsos en carregar-ne més. */
        const val MAX_PAGINES_IMPULSOS = 5

        /** Mida de pàgina quan es demana amb límit explícit (impulsos). */
        const val TUTS_PER_PAGINA = 40
    }
}
