/*
 * Turns a content-type function over elements into one over indices by looking each index up in
 * items; a null type is allowed.
 */
package cat.spla.tuts.funcionalitats.perfil

class ItemsTipusDelIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
