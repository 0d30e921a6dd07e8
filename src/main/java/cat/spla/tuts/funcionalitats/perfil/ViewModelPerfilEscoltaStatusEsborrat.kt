/*
 * Listens on the bus for StatusEsborrat events whose compteID matches compte.id, and removes that
 * tut from the list the profile is showing.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.funcionalitats.timeline.senseElTut
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts

internal suspend fun ViewModelPerfil.escoltaStatusEsborrat(bus: BusEsdeveniments) {
    bus.esdeveniments.collect { esdeveniment ->
        val esborrat = esdeveniment as? EsdevenimentTuts.StatusEsborrat ?: return@collect
        if (esborrat.compteID != compte.id) return@collect
        // Only the Mostrant state holds a tuts list, so in any other state the deletion is
        // ignored.
        val mostrant = estatIntern.value as? EstatPerfil.Mostrant ?: return@collect
        estatIntern.value = mostrant.copy(tuts = mostrant.tuts.senseElTut(esborrat.idTut))
    }
}
