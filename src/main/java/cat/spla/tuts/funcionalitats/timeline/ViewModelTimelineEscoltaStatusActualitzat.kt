/*
 * Applies tut updates announced on the shared event bus to the shown timeline, collecting for as
 * long as the view model scope lives. Only StatusActualitzat events for this view model's account
 * are used.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.lifecycle.viewModelScope
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts

import kotlinx.coroutines.launch

/** Substitueix a les dues llistes el tut que s'ha actualitzat en aquest compte. */
internal fun ViewModelTimeline.escoltaStatusActualitzat(bus: BusEsdeveniments) {
  viewModelScope.launch {
    bus.esdeveniments.collect { esdeveniment ->
      if (esdeveniment !is EsdevenimentTuts.StatusActualitzat || esdeveniment.compteID != compte.id) return@collect
      // Events that arrive while the state is not Mostrant are dropped.
      val estatActual = estatIntern.value as? EstatTimeline.Mostrant ?: return@collect
      estatIntern.value = estatActual.copy(
        tuts = estatActual.tuts.substituint(esdeveniment.tut),
        pendents = estatActual.pendents.substituint(esdeveniment.tut),
      )
    }
  }
}
