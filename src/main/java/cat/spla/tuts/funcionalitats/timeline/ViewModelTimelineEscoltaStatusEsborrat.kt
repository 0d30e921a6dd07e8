/*
 * Removes a deleted tut from the shown timeline by collecting the shared event bus for the
 * lifetime of the view model scope. Only StatusEsborrat events for this view model's account
 * change the state.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.lifecycle.viewModelScope
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts

import kotlinx.coroutines.launch

/** Treu de les dues llistes el tut esborrat en aquest compte. */
internal fun ViewModelTimeline.escoltaStatusEsborrat(bus: BusEsdeveniments) {
  viewModelScope.launch {
    bus.esdeveniments.collect { esdeveniment ->
      if (esdeveniment !is EsdevenimentTuts.StatusEsborrat || esdeveniment.compteID != compte.id) return@collect
      // Deletions received while not Mostrant are dropped.
      val estatActual = estatIntern.value as? EstatTimeline.Mostrant ?: return@collect
      estatIntern.value = estatActual.copy(
        tuts = estatActual.tuts.senseElTut(esdeveniment.idTut),
        pendents = estatActual.pendents.senseElTut(esdeveniment.idTut),
      )
    }
  }
}
