/*
 * Turns a key function over elements into one over indices by looking each index up in items
 * first.
 */
package cat.spla.tuts.funcionalitats.perfil

class ItemsClauDelIndex(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * The key function must return non-null, and an index outside items throws.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
