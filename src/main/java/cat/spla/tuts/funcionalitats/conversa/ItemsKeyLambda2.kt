/*
 * Turns a list position into a key, the value key gives for items[index].
 */
package cat.spla.tuts.funcionalitats.conversa

import cat.spla.tuts.sistema.xarxa.models.Status

class ItemsKeyLambda2(
    val key: (Status) -> Any,
    val items: List<Status>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
