/*
 * A function that ignores its argument and always returns null.
 */
package cat.spla.tuts.funcionalitats.conversa

object ItemsNullContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
