/*
 * Runs a suspending call that returns an updated Status, then puts it into the shown timeline, the
 * cache and the event bus, in that order. A failure other than cancellation becomes a transient
 * error message while the timeline is shown.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.lifecycle.viewModelScope
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.xarxa.models.Status

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

internal fun ViewModelTimeline.actua(crida: suspend () -> Status) {
  viewModelScope.launch {
    try {
      val actual = crida()
      // When the state is no longer Mostrant, the result is dropped, and the cache and the bus are
      // left untouched.
      val estatActual = estatIntern.value as? EstatTimeline.Mostrant ?: return@launch
      estatIntern.value = estatActual.copy(tuts = estatActual.tuts.substituint(actual))
      cache.actualitza(actual, compte.id)
      bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, actual))
    } catch (e: CancellationException) {
      // Rethrown so cancellation of the scope is not reported as an errorTransitori.
      throw e
    } catch (e: Exception) {
      val estatActual = estatIntern.value as? EstatTimeline.Mostrant ?: return@launch
      estatIntern.value = estatActual.copy(errorTransitori = missatgeDe(e))
    }
  }
}
