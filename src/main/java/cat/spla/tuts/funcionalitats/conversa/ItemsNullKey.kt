/*
 * A function that accepts any argument and always returns null.
 */
package cat.spla.tuts.funcionalitats.conversa

object ItemsNullKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
