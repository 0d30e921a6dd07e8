/*
 * Models the timeline as exactly one of three states: loading, showing posts, or failed. Because
 * the interface is sealed, a when over it can cover all three without an else branch.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

sealed interface EstatTimeline {
    data object Carregant : EstatTimeline
    /**
     * Only tuts is required, so a fresh list shows with no flags set, nothing pending and a zero
     * unseen count.
     */
    data class Mostrant(
        val tuts: List<Status>,
        val carregantMes: Boolean = false,
        val errorTransitori: String? = null,
        val pendents: List<Status> = emptyList(),
        val posantAlDia: Boolean = false,
        val nousSenseVeure: Int = 0,
    ) : EstatTimeline

    data class Error(val missatge: String) : EstatTimeline
}
