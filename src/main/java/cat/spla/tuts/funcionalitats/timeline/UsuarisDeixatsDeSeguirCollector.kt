/*
 * Works on a timeline in the Mostrant state in three steps. It first gathers the affected tuts
 * from the shown and pending lists. It then replaces the state with both lists filtered. Finally
 * it deletes each affected tut from the cache and saves the remaining pending list again.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.dades.TipusTimeline
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.xarxa.models.Status

import kotlinx.coroutines.flow.FlowCollector

/**
 * Escolta els esdeveniments [EsdevenimentTuts.UsuariDeixatDeSeguir] i esborra de l'estat intern
 * i de la memòria cau els tuts del compte deixat de seguir. Només la timeline CASA ho aplica.
 */
internal class UsuarisDeixatsDeSeguirCollector(
    private val timeline: ViewModelTimeline,
) : FlowCollector<EsdevenimentTuts> {

    override suspend fun emit(tuts: EsdevenimentTuts) {
        if (tuts !is EsdevenimentTuts.UsuariDeixatDeSeguir) return
        if (tuts.compteID != timeline.compte.id) return
        if (timeline.tipus != TipusTimeline.CASA) return
        // Any other state leaves both the state and the cache untouched.
        val mostrant = timeline.estatIntern.value as? EstatTimeline.Mostrant ?: return
        // The same predicate filters the state, the deletions and the saved pending list, so all
        // three drop exactly the same tuts.
        val esDeixat =
            { status: Status -> status.contingut.account.id == tuts.idCompteDeixat }
        val afectats = (mostrant.tuts + mostrant.pendents).filter(esDeixat)
        // When no tut matches, neither the state nor the cache is changed.
        if (afectats.isEmpty()) return
        timeline.estatIntern.value = mostrant.copy(
            tuts = mostrant.tuts.filterNot(esDeixat),
            pendents = mostrant.pendents.filterNot(esDeixat),
        )
        // Each removed tut, whether shown or pending, is deleted from the cache by its id for this
        // account.
        afectats.forEach { timeline.cache.esborraTut(it.id, timeline.compte.id) }
        // The pending list gets the same filter, so the cached pending tuts match those kept in
        // the state.
        timeline.cache.desaPendents(
            mostrant.pendents.filterNot(esDeixat),
            timeline.compte.id,
            timeline.tipus,
        )
    }
}
