package cat.spla.tuts.funcionalitats.timeline

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.dades.GestorCache
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.GestorConfiguracions
import cat.spla.tuts.sistema.xarxa.models.Enquesta
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.ambEnquesta
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Les accions que es poden fer sobre un Tut des del timeline. Cada una crida al backend
 * i, quan reïx, actualitza la cache i avisa a través del [BusEsdeveniments].
 *
 * L'estat s'exposa com un [StateFlow] d'[EstatAccionsDeTut].
 */
class ViewModelAccionsDeTut @AssistedInject constructor(
    @Assisted private val compte: Compte,
    fabricaClients: FabricaClientsAPI,
    private val configuracions: GestorConfiguracions,
    private val cache: GestorCache,
    private val bus: BusEsdeveniments,
    /** Context de l'aplicació, per a resoldre els textos dels missatges. */
    @param:ApplicationContext private val context: Context,
) : ViewModel() {

    /** Fabrica d'aquest ViewModel, injectada per asistència. */
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte): ViewModelAccionsDeTut
    }

    /**
     * The client is bound to the account given at creation. Every call here acts as that account.
     */
    private val client = fabricaClients.per(compte)

    private val estatIntern = MutableStateFlow(EstatAccionsDeTut())
    val estat: StateFlow<EstatAccionsDeTut> = estatIntern.asStateFlow()

    init {
        comprovaSiPotTraduir()
    }

    /**
     * Pregunta a la instància si ofereix traducció automàtica
     * (`configuration.translation.enabled`). Si la consulta falla, l'estat no canvia.
     */
    private fun comprovaSiPotTraduir() {
        viewModelScope.launch {
            try {
                val instancia = configuracions.de(compte)
                estatIntern.value = estatIntern.value.copy(
                    potTraduir = instancia.configuration.translation.enabled,
                )
            } catch (e: CancellationException) {
                // Cancellation must be rethrown, not swallowed by the generic catch below, so that
                // clearing viewModelScope still stops this coroutine.
                throw e
            } catch (e: Exception) {
            }
        }
    }

    fun alternaMarcador(tut: Status) {
        val contingut = tut.contingut
        actua(contingut.id) {
            // Which call to make depends on the Tut as it was passed in. The Status the server
            // returns is what replaces it in the cache.
            if (contingut.bookmarked) client.treuMarcador(contingut.id) else client.afegeixMarcador(contingut.id)
        }
    }

    // --- Enquestes ---

    fun vota(tut: Status, tries: List<Int>) {
        val enquesta = tut.contingut.poll ?: return
        // Votes are guarded by votant, not by ocupats, so a vote can run alongside a bookmark or
        // pin action on the same Tut.
        if (tries.isEmpty() || tut.contingut.id in estatIntern.value.votant) return
        canviaEnquesta(
            tut,
            { ara, id -> ara.copy(votant = ara.votant + id) },
            { ara, id -> ara.copy(votant = ara.votant - id) },
        ) { client.vota(enquesta.id, tries) }
    }

    fun actualitzaEnquesta(tut: Status) {
        val enquesta = tut.contingut.poll ?: return
        if (tut.contingut.id in estatIntern.value.actualitzantEnquesta) return
        canviaEnquesta(
            tut,
            { ara, id -> ara.copy(actualitzantEnquesta = ara.actualitzantEnquesta + id) },
            { ara, id -> ara.copy(actualitzantEnquesta = ara.actualitzantEnquesta - id) },
        ) { client.enquesta(enquesta.id) }
    }

    /**
     * Comú de votar i de refer l'enquesta: marca el Tut, crida i substitueix l'enquesta
     * del Tut pel resultat, a través de la cache i el bus. Entre totes dues vies només
     * canvia la marca.
     */
    private fun canviaEnquesta(
        tut: Status,
        marca: (EstatAccionsDeTut, String) -> EstatAccionsDeTut,
        desmarca: (EstatAccionsDeTut, String) -> EstatAccionsDeTut,
        crida: suspend () -> Enquesta,
    ) {
        val idTut = tut.contingut.id
        viewModelScope.launch {
            estatIntern.value = marca(estatIntern.value, idTut)
            try {
                // Only the poll is replaced. The rest of the Tut stays as it was when the action
                // was triggered.
                val actualitzat = tut.ambEnquesta(crida())
                cache.actualitza(actualitzat, compte.id)
                bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, actualitzat))
                // The mark is only cleared after the cache and the bus have the new poll. A
                // failure in either of them is reported through falla like a failed call.
                estatIntern.value = desmarca(estatIntern.value, idTut)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                estatIntern.value = desmarca(estatIntern.value, idTut)
                // This path never added the id to ocupats, so the error is recorded without
                // touching ocupats.
                falla(idTut, e, allibera = false)
            }
        }
    }

    fun alternaFixat(tut: Status) {
        val contingut = tut.contingut
        actua(contingut.id) {
            if (contingut.pinned) client.desfixa(contingut.id) else client.fixa(contingut.id)
        }
    }

    fun alternaSilenciDeConversa(tut: Status) {
        val contingut = tut.contingut
        actua(contingut.id) {
            if (contingut.muted) client.deixaDeSilenciarConversa(contingut.id)
            else client.silenciaConversa(contingut.id)
        }
    }

    // --- Denúncia ---

    /**
     * Obre el quadre de denúncia i hi carrega les normes de la instància. Si no es
     * poden llegir, el quadre queda obert amb la llista de normes buida.
     */
    fun demanaDenuncia(tut: Status) {
        // Opening a report always starts from a new DenunciaEnCurs and discards any report already
        // open.
        estatIntern.value = estatIntern.value.copy(denuncia = DenunciaEnCurs(tut = tut))
        viewModelScope.launch {
            val normes = runCatching { configuracions.de(compte).rules }.getOrElse { emptyList() }
            // Si mentrestant la denúncia s'ha tancat o se n'ha obert una d'un altre Tut,
            // aquestes normes ja no hi pertanyen.
            val actual = estatIntern.value.denuncia ?: return@launch
            // Only the Tut id is compared, so reopening the report for the same Tut still accepts
            // these rules.
            if (actual.tut.contingut.id != tut.contingut.id) return@launch
            estatIntern.value = estatIntern.value.copy(denuncia = actual.copy(normesDelServidor = normes))
        }
    }

    fun canviaDenuncia(nova: DenunciaEnCurs) {
        estatIntern.value = estatIntern.value.copy(denuncia = nova)
    }

    fun cancellaDenuncia() {
        estatIntern.value = estatIntern.value.copy(denuncia = null)
    }

    fun enviaDenuncia() {
        val denuncia = estatIntern.value.denuncia ?: return
        if (!denuncia.esPotEnviar) return
        val tut = denuncia.tut.contingut
        estatIntern.value = estatIntern.value.copy(denuncia = denuncia.copy(enviant = true))
        viewModelScope.launch {
            try {
                client.denuncia(
                    tut.account.id,
                    listOf(tut.id),
                    denuncia.comentari,
                    denuncia.reenvia && denuncia.esRemot,
                    denuncia.motiu.clau,
                    if (denuncia.motiu == MotiuDeDenuncia.NORMES) {
                        // Rules are only sent with the NORMES motive. Otherwise the list is empty
                        // even if rules were picked.
                        denuncia.normes.toList()
                    } else {
                        emptyList()
                    },
                )
                // Success is shown through error without an errorDe, and the report
                // dialog closes.
                estatIntern.value = estatIntern.value.copy(
                    denuncia = null,
                    error = context.getString(R.string.tut_denuncia_enviada),
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // El quadre es queda obert amb el que hi havia escrit: reintentar no
                // obliga a tornar a triar el motiu.
                estatIntern.value = estatIntern.value.let {
                    it.copy(
                        denuncia = it.denuncia?.copy(enviant = false),
                        error = e.missatgeDe(),
                    )
                }
            }
        }
    }

    // --- Esborrament ---

    fun demanaConfirmacioEsborrat(tut: Status) {
        estatIntern.value = estatIntern.value.copy(confirmantEsborrat = tut.contingut.id)
    }

    fun cancellaEsborrat() {
        estatIntern.value = estatIntern.value.copy(confirmantEsborrat = null)
    }

    fun esborra(tut: Status) {
        val contingut = tut.contingut
        val actual = estatIntern.value
        // Ja s'està actuant sobre aquest Tut. Protegeix la doble activació.
        if (contingut.id in actual.ocupats) return
        viewModelScope.launch {
            // Starting the deletion also closes the confirmation dialog.
            estatIntern.value = actual.copy(ocupats = actual.ocupats + contingut.id, confirmantEsborrat = null)
            try {
                client.esborra(contingut.id)
                // Es treu de la cache i s'avisa pel bus.
                cache.esborraTut(contingut.id, compte.id)
                bus.emet(EsdevenimentTuts.StatusEsborrat(compte.id, contingut.id))
                // The Tut is only released once the cache and the bus are updated. If either
                // fails, falla runs even though the server call already succeeded.
                allibera(contingut.id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                falla(contingut.id, e)
            }
        }
    }

    // --- Traducció ---

    fun tradueix(tut: Status) {
        val contingut = tut.contingut
        // Només una traducció a la vegada. Protegeix la doble activació.
        if (estatIntern.value.traduint != null) return
        viewModelScope.launch {
            estatIntern.value = estatIntern.value.copy(traduint = contingut.id)
            try {
                // Only the language code of the device locale is sent, for example "ca", without
                // the region.
                val idioma = Locale.getDefault().language
                val traduccio = client.tradueix(contingut.id, idioma)
                estatIntern.value = estatIntern.value.copy(
                    traduint = null,
                    traduccio = TraduccioVisible(contingut.id, traduccio),
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                estatIntern.value = estatIntern.value.copy(traduint = null)
                // El 503 i el 403 del servidor tenen missatge propi; la resta d'errors
                // passen per falla.
                val missatge = (e as? ErrorAPI.DelServidor)?.codi?.let {
                    when (it) {
                        503 -> context.getString(R.string.tut_tradueix_sense_servei)
                        403 -> context.getString(R.string.tut_tradueix_no_es_pot)
                        else -> null
                    }
                }
                if (missatge != null) {
                    // Unlike falla, this branch never sets limitSuperat.
                    estatIntern.value = estatIntern.value.copy(
                        errorDe = contingut.id,
                        error = missatge,
                        limitSuperat = null,
                    )
                } else {
                    falla(contingut.id, e, allibera = false)
                }
            }
        }
    }

    /** Amaga la traducció visible. */
    fun tancaTraduccio() {
        estatIntern.value = estatIntern.value.copy(traduccio = null)
    }

    /** Tanca el quadre d'error. */
    fun descartaError() {
        // Also clears limitSuperat, so a rate limit notice disappears together with the message.
        estatIntern.value = estatIntern.value.copy(errorDe = null, error = null, limitSuperat = null)
    }

    // --- Maquinari comú ---

    /**
     * Executa una acció de mutació sobre el Tut: el marca com a ocupat, crida al
     * backend, actualitza la cache i emet l'esdeveniment pel bus si va bé; si falla,
     * l'allibera i recull l'error.
     */
    private fun actua(idTut: String, crida: suspend () -> Status) {
        val actual = estatIntern.value
        // Ja s'està actuant sobre aquest Tut: les accions són excloents. Protegeix la
        // doble activació.
        if (idTut in actual.ocupats) return
        viewModelScope.launch {
            // Marks the Tut from the snapshot read before the launch, the same one the ocupats
            // check used. Any later action on this Tut is then turned away until allibera or falla
            // removes it.
            estatIntern.value = actual.copy(ocupats = actual.ocupats + idTut)
            try {
                val actualitzat = crida()
                cache.actualitza(actualitzat, compte.id)
                bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, actualitzat))
                allibera(idTut)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                falla(idTut, e)
            }
        }
    }

    /** Retira [idTut] del conjunt de Tuts ocupats. */
    private fun allibera(idTut: String) {
        val actual = estatIntern.value
        estatIntern.value = actual.copy(ocupats = actual.ocupats - idTut)
    }

    /** Retira [idTut] dels ocupats (si [allibera]) i recull l'error. */
    private fun falla(idTut: String, e: Exception, allibera: Boolean = true) {
        val actual = estatIntern.value
        estatIntern.value = actual.copy(
            ocupats = if (allibera) actual.ocupats - idTut else actual.ocupats,
            errorDe = idTut,
            // Amb el límit superat no hi ha missatge, només l'hora de reinici.
            error = if (e is ErrorAPI.LimitSuperat) null else e.missatgeDe(),
            limitSuperat = (e as? ErrorAPI.LimitSuperat)?.reinici,
        )
    }

    /** El missatge de l'excepció, o un de genèric amb el nom de la classe. */
    private fun Exception.missatgeDe(): String =
        message ?: context.getString(R.string.error_generic_amb_detall, this::class.simpleName)
}
