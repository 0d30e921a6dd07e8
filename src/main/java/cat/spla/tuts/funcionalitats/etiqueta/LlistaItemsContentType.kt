/*
 * Maps a list index to the content type that contentType gives for items[index].
 */
package cat.spla.tuts.funcionalitats.etiqueta

private class LlistaItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
