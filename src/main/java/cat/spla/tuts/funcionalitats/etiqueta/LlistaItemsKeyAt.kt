/*
 * Maps a list index to the key that key computes for items[index].
 */
package cat.spla.tuts.funcionalitats.etiqueta

private class LlistaItemsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
