package cat.spla.tuts.sistema.xarxa

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Registre reactiu (per compte) de les incidencies de xarxa anotades per [InterceptorLimits].
 *
 * Cada avis es retira sol passats [DURADA_AVIS] mil·lisegons, o abans si es neteja el compte.
 */
@Singleton
class GestorIncidencies @Inject constructor() {

    /** Ultim avis vigent de cada compte (mapa buit = cap avis). */
    private val avisos = MutableStateFlow<Map<String, Incidencia>>(emptyMap())

    /** Reinici programat del limit de velocitat de cada compte. */
    private val limits = ConcurrentHashMap<String, Instant>()

    /** Retiradors automatics dels avisos (es cancel·len si n'arriba un de nou). */
    private val retirades = ConcurrentHashMap<String, Job>()

    /**
     * SupervisorJob keeps one failed retirement coroutine from cancelling the scope and with it
     * every other account's timer.
     */
    private val ambit = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Avis vigent del compte donat, o null si no n'hi ha cap. */
    fun de(compteID: String): Flow<Incidencia?> =
        avisos.map { it[compteID] }.distinctUntilChanged()

    /** Instant de reinici del limit de velocitat del compte, si n'hi ha un de vigent; si no, res. */
    fun limitFinsA(compteID: String): Instant? =
        limits[compteID]?.takeIf { it.isAfter(Instant.now()) }

    /**
     * Anota un avis per al compte i el retira sol passada la [DURADA_AVIS].
     * Si arriba un de nou abans de retirar el previ, aquest el substitueix.
     */
    fun anota(compteID: String, incidencia: Incidencia) {
        (incidencia as? Incidencia.LimitSuperat)?.reinici?.let { limits[compteID] = it }
        // A new map is assigned because the StateFlow only emits when its value changes, and
        // collectors of de() need that emission.
        avisos.update { it + (compteID to incidencia) }
        // Cancels the older timer so it cannot remove this newer notice before its own 3000 ms are
        // up.
        retirades.remove(compteID)?.cancel()
        retirades[compteID] = ambit.launch {
            delay(DURADA_AVIS)
            retiraAvis(compteID)
        }
    }

    /** Neteja el rastre d'incidencies del compte (resposta correcta = xarxa viva). */
    fun neteja(compteID: String) {
        // The limit is dropped here, not on the timer, so limitFinsA keeps answering after the
        // notice itself has disappeared.
        limits.remove(compteID)
        retiraAvis(compteID)
    }

    private fun retiraAvis(compteID: String) {
        // When the timer itself calls this, it cancels its own job; the next line still runs
        // because nothing suspends after the cancel.
        retirades.remove(compteID)?.cancel()
        avisos.update { if (compteID in it) it - compteID else it }
    }

    private companion object {
        /** Temps que l'avis es manté visible abans de retirar-se sol. */
        const val DURADA_AVIS = 3_000L
    }
}
