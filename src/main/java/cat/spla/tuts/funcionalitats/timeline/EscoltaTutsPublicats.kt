/*
 * Suspends while collecting the bus's events, passing each to a TutsPublicatsCollector for this
 * timeline.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments

suspend fun escoltaTutsPublicats(bus: BusEsdeveniments, timeline: ViewModelTimeline) {
    bus.esdeveniments.collect(TutsPublicatsCollector(timeline))
}
