/*
 * Keeps the profile's shown tut list in step with status-update events from a flow, ignoring other
 * event kinds, other accounts' events, and any state that is not showing tuts.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.funcionalitats.timeline.substituint
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts

import kotlinx.coroutines.flow.FlowCollector

internal class EscoltaStatusActualitzat(private val perfil: ViewModelPerfil) :
  FlowCollector<EsdevenimentTuts> {

  // Substitueix a la llista el tut actualitzat quan l'esdeveniment és d'aquest compte.
  override suspend fun emit(value: EsdevenimentTuts) {
    if (value !is EsdevenimentTuts.StatusActualitzat) return
    if (value.compteID != perfil.compte.id) return
    // When the profile is in any state other than showing tuts, the update is dropped rather than
    // kept for later.
    val estat = perfil.estatIntern.value as? EstatPerfil.Mostrant ?: return
    perfil.estatIntern.value = estat.copy(tuts = estat.tuts.substituint(value.tut))
  }
}
