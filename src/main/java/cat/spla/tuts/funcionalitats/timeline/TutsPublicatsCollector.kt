/*
 * Reacts to published-tut events for this timeline's account. The CASA timeline adds the tut to
 * its pending list. Any other timeline type adds it straight to the shown tuts and counts it as
 * unseen. Both paths then merge the tut into the cache.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.dades.TipusTimeline
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.xarxa.models.ordenatsISenseRepetits

import kotlinx.coroutines.flow.FlowCollector

internal class TutsPublicatsCollector(
    private val timeline: ViewModelTimeline,
) : FlowCollector<EsdevenimentTuts> {

    override suspend fun emit(tuts: EsdevenimentTuts) {
        if (tuts !is EsdevenimentTuts.TutPublicat) return
        if (tuts.compteID != timeline.compte.id) return
        if (!timeline.hiPertoca(tuts.tut)) return
        // The event is dropped in any state other than Mostrant, and in that case the cache merge
        // below is skipped too.
        val mostrant = timeline.estatIntern.value as? EstatTimeline.Mostrant ?: return
        // A tut that is already shown is ignored, so a repeated event does not raise
        // nousSenseVeure again.
        if (mostrant.tuts.any { it.id == tuts.tut.id }) return
        val pendentsActuals = listOf(tuts.tut) + mostrant.pendents
        val pendentsActualsOrdenats = pendentsActuals.ordenatsISenseRepetits()
        // For CASA, only the pending list changes and the shown tuts stay as they are. Other types
        // add the tut in front of the shown list and raise the unseen count by one.
        timeline.estatIntern.value = if (timeline.tipus == TipusTimeline.CASA) {
            mostrant.copy(pendents = pendentsActualsOrdenats)
        } else {
            mostrant.copy(
                tuts = (listOf(tuts.tut) + mostrant.tuts).ordenatsISenseRepetits(),
                nousSenseVeure = mostrant.nousSenseVeure + 1,
            )
        }
        timeline.cache.fusiona(listOf(tuts.tut), timeline.compte.id, timeline.tipus)
    }
}
