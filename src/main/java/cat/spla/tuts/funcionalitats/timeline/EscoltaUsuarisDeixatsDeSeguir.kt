/*
 * Suspends while collecting the bus's events, handing each to an UsuarisDeixatsDeSeguirCollector
 * that updates this timeline.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments

suspend fun escoltaUsuarisDeixatsDeSeguir(bus: BusEsdeveniments, timeline: ViewModelTimeline) {
    bus.esdeveniments.collect(UsuarisDeixatsDeSeguirCollector(timeline))
}
