package cat.spla.tuts.funcionalitats.notificacions

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.GestorIncidencies
import cat.spla.tuts.sistema.xarxa.models.Notificacio
import cat.spla.tuts.sistema.xarxa.models.ordenadesISenseRepetides

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext

import java.time.Instant
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gestió de l'estat de la pantalla de notificacions d'un compte: la llista, el
 * comptador de no llegides, el marcador de llegides i els esborrats que es poden desfer.
 */
class ViewModelNotificacions @AssistedInject constructor(
    @Assisted private val compte: Compte,
    fabricaClients: FabricaClientsAPI,
    private val incidencies: GestorIncidencies,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private companion object {
        const val ETIQUETA = "Notificacions"

        /** Cada quant de temps preguntem al servidor quantes notificacions hi ha sense llegir. */
        const val PERIODE_SONDEIG = 30_000L

        /** Temps que es deixa per desfer un esborrat abans d'enviar-lo al servidor. */
        const val TEMPS_PER_DESFER = 5_000L
    }

    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte): ViewModelNotificacions
    }

    private val client = fabricaClients.per(compte)

    private val estatIntern = MutableStateFlow<EstatNotificacions>(EstatNotificacions.Carregant)
    val estat: StateFlow<EstatNotificacions> = estatIntern.asStateFlow()

    /** Quantes notificacions hi ha sense llegir, segons el servidor. Torna a zero en marcar-les llegides. */
    private val noLlegidesIntern = MutableStateFlow(0)
    val noLlegides: StateFlow<Int> = noLlegidesIntern.asStateFlow()

    /** Darrer marcador de llegides que el servidor ha acceptat. */
    private var darrerMarcador: String? = null

    /** El marcador de llegides mes alt que encara no s'ha enviat. */
    private var marcadorPerEnviar: String? = null

    private var marcantAra: Boolean = false

    /** Notificacio esborrada que encara no he demanat al servidor i que puc desfer. */
    private val esborratPendentIntern = MutableStateFlow<EsborratPendent?>(null)
    val esborratPendent: StateFlow<EsborratPendent?> = esborratPendentIntern.asStateFlow()

    /** La feina que fara l'esborrat demanat si no l'anul·len a temps. */
    private var feinaDEsborrat: Job? = null

    /** Independent del ViewModel: cal poder confirmar l'esborrat encara que es tanqui la pantalla. */
    private val ambitDEsborrats = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        carrega()
        viewModelScope.sondejaNoLlegides()
    }

    fun carrega() {
        viewModelScope.launch {
            val anterior = estatIntern.value
            if (anterior !is EstatNotificacions.Mostrant) {
                estatIntern.value = EstatNotificacions.Carregant
            }
            try {
                val resposta = client.notificacions()
                // La que s'esta esborrant no ha de tornar a apareixer.
                val clauEsborrada = esborratPendentIntern.value?.notificacio?.clau
                estatIntern.value = EstatNotificacions.Mostrant(
                    resposta.aNotificacions().filter { it.clau != clauEsborrada }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val actual = estatIntern.value
                estatIntern.value = if (actual is EstatNotificacions.Mostrant) {
                    actual.copy(errorTransitori = missatgeDe(e))
                } else {
                    EstatNotificacions.Error(missatgeDe(e))
                }
            }
        }
    }

    /** Carrega la pagina seguent, a partir de l'ultima notificacio mostrada. */
    fun carregaMes() {
        val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        if (actual.carregantMes || actual.notificacions.isEmpty()) return
        val cursor = actual.notificacions.last().idMesRecent.takeIf { it.isNotBlank() } ?: return
        viewModelScope.launch {
            estatIntern.value = actual.copy(carregantMes = true)
            try {
                val noves = client.notificacions(mesAntigaQue = cursor).aNotificacions()
                val actualDespres = estatIntern.value as? EstatNotificacions.Mostrant ?: return@launch
                // A reload that answered meanwhile replaced the list, carregantMes included.
                if (!actualDespres.carregantMes) return@launch
                // Si ve una notificacio que ja tenim, l'ignoro per no pintar-la dues vegades.
                val clausConegudes = actualDespres.notificacions.mapTo(HashSet()) { it.clau }
                estatIntern.value = actualDespres.copy(
                    notificacions = actualDespres.notificacions + noves.filter { it.clau !in clausConegudes },
                    carregantMes = false,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val actualDespres = estatIntern.value as? EstatNotificacions.Mostrant ?: return@launch
                estatIntern.value = actualDespres.copy(carregantMes = false, errorTransitori = missatgeDe(e))
            }
        }
    }

    /**
     * Pregunta periodicament quantes notificacions hi ha sense llegir. Si el comptador
     * puja per sobre de l'ultim conegut, demana les novetats; a cada volta intenta
     * enviar el marcador de llegides pendent.
     */
    private fun CoroutineScope.sondejaNoLlegides(): Job = launch {
        var anterior: Int? = null
        while (isActive) {
            try {
                val total = client.notificacionsNoLlegides()
                if (anterior != null && total > anterior) {
                    demanaNovetats()
                }
                anterior = total
                noLlegidesIntern.value = total
                enviaMarcadorPendent()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Si el sondatge falla, simplement no actualitzem el comptador:
                // provara en la seguent iteracio. No mostro error a la UI.
            }
            esperaEntreSondejos()
        }
    }

    /** Si el servidor ens ha limitat, espera fins que acabi el limit; si no, el periode normal. */
    private suspend fun esperaEntreSondejos() {
        val restant = incidencies.limitFinsA(compte.id)?.let { it.toEpochMilli() - Instant.now().toEpochMilli() }
        if (restant != null && restant > 0L) {
            delay(restant)
        } else {
            delay(PERIODE_SONDEIG)
        }
    }

    /**
     * Demana les notificacions posteriors a la mes recent coneguda i les afegeix a les
     * pendents, descartant les que ja tenim sense canvis.
     */
    private suspend fun demanaNovetats() {
        val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        val minIdNoves = actual.pendents.firstOrNull()?.idMesRecent
            ?: actual.notificacions.firstOrNull()?.idMesRecent

        if (minIdNoves.isNullOrBlank()) {
            return
        }

        val noves = client.notificacions(mesNovaQue = minIdNoves).aNotificacions()
        if (noves.isEmpty()) return
        val actualAlFinal = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        val actualsPerClau = (actualAlFinal.notificacions + actualAlFinal.pendents)
            .associate { it.clau to it.idMesRecent }

        val veritablementNoves = noves.filter { noticia ->
            actualsPerClau[noticia.clau] != noticia.idMesRecent
        }
        if (veritablementNoves.isEmpty()) return

        estatIntern.value = actualAlFinal.copy(
            pendents = (veritablementNoves + actualAlFinal.pendents).ordenadesISenseRepetides(),
        )
    }

    /** Passa l'ultima pendent al capdamunt de la llista de notificacions. */
    fun desencuaUnPendent() {
        val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        val novetat = actual.pendents.lastOrNull() ?: return
        val restaPendents = actual.pendents.dropLast(1)
        val sense = actual.notificacions.filter { it.clau != novetat.clau }
        estatIntern.value = actual.copy(
            notificacions = listOf(novetat) + sense,
            pendents = restaPendents,
        )
    }

    /**
     * Envia al servidor el marcador de llegides mes alt conegut. Si ja hi ha un enviament
     * en curs, nomes s'actualitza el marcador pendent, que s'envia en acabar.
     */
    fun marcaLlegides() {
        val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        // El marcador es l'id mes recent de la primera notificacio mostrada.
        val nou = actual.notificacions.firstOrNull()?.idMesRecent?.takeIf { it.isNotBlank() } ?: return
        if (nou == darrerMarcador) return

        marcadorPerEnviar = mesAlt(marcadorPerEnviar, nou)
        enviaMarcadorPendent()
    }

    private fun enviaMarcadorPendent() {
        if (marcantAra) return
        val nou = marcadorPerEnviar ?: return
        if (nou == darrerMarcador) return
        viewModelScope.launch {
            marcantAra = true
            var enviatOk = true
            try {
                client.marcaNotificacionsLlegides(nou)
                darrerMarcador = nou
                // Amb tot llegit ja no n'hi ha cap per comptar.
                noLlegidesIntern.value = 0
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                enviatOk = false
                Log.w(ETIQUETA, "El servidor no ha acceptat el marcador $nou: ${e.message}")
            } finally {
                marcantAra = false
            }
            if (enviatOk && marcadorPerEnviar != darrerMarcador) {
                enviaMarcadorPendent()
            }
        }
    }

    private fun mesAlt(propi: String?, altre: String): String {
        if (propi == null) return altre
        val identificadorPropi = propi.toLongOrNull() ?: Long.MIN_VALUE
        val identificadorAltre = altre.toLongOrNull() ?: Long.MIN_VALUE
        return if (identificadorAltre >= identificadorPropi) altre else propi
    }

    fun descarta(notificacio: Notificacio) {
        val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        val posicio = actual.notificacions.indexOfFirst { it.clau == notificacio.clau }
        if (posicio < 0) return

        // Nomes una esborrada pendent alhora: l'anterior es confirma ara.
        confirmaEsborratPendent()
        val sense = actual.notificacions.filter { it.clau != notificacio.clau }
        val senseDelPendents = actual.pendents.filter { it.clau != notificacio.clau }
        estatIntern.value = actual.copy(
            notificacions = sense,
            pendents = senseDelPendents,
        )
        val pendent = EsborratPendent(notificacio, posicio)
        esborratPendentIntern.value = pendent
        feinaDEsborrat = viewModelScope.launch {
            delay(TEMPS_PER_DESFER)
            esborratPendentIntern.value = null
            feinaDEsborrat = null
            enviaEsborrat(pendent)
        }
    }

    /** Anul·la l'esborrat pendent i torna la notificacio al seu lloc. */
    fun desfesEsborrat() {
        val pendent = esborratPendentIntern.value ?: return
        feinaDEsborrat?.cancel()
        feinaDEsborrat = null
        esborratPendentIntern.value = null
        val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        // Si ja torna a ser a la llista, no la dupliquem.
        if (actual.notificacions.any { it.clau == pendent.notificacio.clau }) return

        val index = pendent.posicio.coerceAtMost(actual.notificacions.size)
        val amb = actual.notificacions.toMutableList().also { it.add(index, pendent.notificacio) }
        estatIntern.value = actual.copy(notificacions = amb)
    }

    /** Envia ja l'esborrat pendent, sense esperar el temps per desfer. */
    private fun confirmaEsborratPendent() {
        val pendent = esborratPendentIntern.value ?: return
        feinaDEsborrat?.cancel()
        feinaDEsborrat = null
        esborratPendentIntern.value = null
        ambitDEsborrats.launch { enviaEsborrat(pendent) }
    }

    private suspend fun enviaEsborrat(pendent: EsborratPendent) {
        try {
            client.descartaGrupDeNotificacions(pendent.notificacio.clau)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Si la notificacio ja torna a ser a la llista, no n'hi ha d'haver dues.
            val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
            if (actual.notificacions.any { it.clau == pendent.notificacio.clau }) return

            val index = pendent.posicio.coerceAtMost(actual.notificacions.size)
            val amb = actual.notificacions.toMutableList().also { it.add(index, pendent.notificacio) }
            estatIntern.value = actual.copy(notificacions = amb, errorTransitori = missatgeDe(e))
        }
    }

    /** En tancar la pantalla, l'esborrat pendent es confirma. */
    override fun onCleared() {
        confirmaEsborratPendent()
        super.onCleared()
    }

    /**
     * Demana de buidar-les totes i, si va be, mostra la llista buida. Si falla, les
     * deixo tal com estaven i mostro l'error: aqui no hi ha desfer.
     */
    fun esborraTotes() {
        val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        if (actual.notificacions.isEmpty() && actual.pendents.isEmpty()) return

        viewModelScope.launch {
            try {
                client.esborraTotesLesNotificacions()
                val actualAlFinal = estatIntern.value as? EstatNotificacions.Mostrant
                estatIntern.value = EstatNotificacions.Mostrant(
                    emptyList(),
                    emptyList(),
                    errorTransitori = actualAlFinal?.errorTransitori,
                )
                noLlegidesIntern.value = 0
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val actualAlFinal = estatIntern.value as? EstatNotificacions.Mostrant ?: return@launch
                estatIntern.value = actualAlFinal.copy(errorTransitori = missatgeDe(e))
            }
        }
    }

    fun descartaErrorTransitori() {
        val actual = estatIntern.value as? EstatNotificacions.Mostrant ?: return
        estatIntern.value = actual.copy(errorTransitori = null)
    }

    /** El missatge de l'excepcio o, si no en te, un de generic amb el nom de la classe. */
    private fun missatgeDe(e: Exception): String =
        e.message ?: context.getString(R.string.error_generic_amb_detall, e::class.simpleName)
}
