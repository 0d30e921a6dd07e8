/*
 * Hands each bus event to an EscoltaStatusActualitzat created for this view model.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments

internal suspend fun ViewModelPerfil.escoltaStatusActualitzat(bus: BusEsdeveniments) {
    bus.esdeveniments.collect(EscoltaStatusActualitzat(this))
}
