/*
 * Turns a list position into a key by applying key to items[index].
 */
package cat.spla.tuts.funcionalitats.conversa

import cat.spla.tuts.sistema.xarxa.models.Status

class ItemsKeyLambda(
    val key: (Status) -> Any,
    val items: List<Status>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
