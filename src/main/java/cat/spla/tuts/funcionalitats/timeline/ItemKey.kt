/*
 * Maps a list index to a key by applying key to items[i]. An out-of-range index throws.
 */
package cat.spla.tuts.funcionalitats.timeline

private class ItemKey(private val key: (Any?) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
