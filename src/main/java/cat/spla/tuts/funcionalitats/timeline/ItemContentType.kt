/*
 * Turns a per-item content-type function into an index-based one by applying it to items[i].
 */
package cat.spla.tuts.funcionalitats.timeline

private class ItemContentType(private val contentType: (Any?) -> Any, private val items: List<Any>) :
    (Int) -> Any? {
    /**
     * An index outside items throws, so i must come from this same list.
     */
    override fun invoke(i: Int) = contentType(items[i])
}
