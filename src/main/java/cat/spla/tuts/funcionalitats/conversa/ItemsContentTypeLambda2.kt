/*
 * Turns a list position into a content type, the value contentType gives for items[index].
 */
package cat.spla.tuts.funcionalitats.conversa

import cat.spla.tuts.sistema.xarxa.models.Status

class ItemsContentTypeLambda2(
    val contentType: (Status) -> Any?,
    val items: List<Status>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
