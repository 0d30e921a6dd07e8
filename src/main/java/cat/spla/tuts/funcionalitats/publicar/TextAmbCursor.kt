/*
 * Immutable pair of a text and a cursor position within it.
 */
package cat.spla.tuts.funcionalitats.publicar

data class TextAmbCursor(
    val text: String,
    val cursor: Int,
)
