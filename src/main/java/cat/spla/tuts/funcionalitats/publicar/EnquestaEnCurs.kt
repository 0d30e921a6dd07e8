/*
 * Draft poll state that defaults to UN_DIA seconds, a single choice and totals not hidden.
 */
package cat.spla.tuts.funcionalitats.publicar

data class EnquestaEnCurs(
    val opcions: List<OpcioEnCurs>,
    val segons: Int = UN_DIA,
    val multiple: Boolean = false,
    val amagaTotals: Boolean = false,
) {
    val opcionsPlenes: List<String>
        get() = opcions.map { it.text.trim() }.filter { it.isNotEmpty() }

    /**
     * Counts only trimmed, non-blank options, so the options " a " and " " leave one option and
     * the poll is invalid.
     */
    val esValida: Boolean
        get() = opcionsPlenes.size >= 2
}
