/*
 * Broadcasts events over a shared flow with no replay, so only collectors already subscribed
 * receive each event.
 */
package cat.spla.tuts.sistema.esdeveniments

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class BusEsdeveniments {

    /**
     * Up to 64 undelivered events buffer before emit suspends.
     */
    private val emissor = MutableSharedFlow<EsdevenimentTuts>(extraBufferCapacity = 64)
    val esdeveniments: SharedFlow<EsdevenimentTuts> = emissor.asSharedFlow()

    suspend fun emet(esdeveniment: EsdevenimentTuts) {
        emissor.emit(esdeveniment)
    }
}
