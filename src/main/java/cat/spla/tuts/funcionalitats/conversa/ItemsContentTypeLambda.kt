/*
 * Turns a list position into a content type by applying contentType to items[index].
 */
package cat.spla.tuts.funcionalitats.conversa

import cat.spla.tuts.sistema.xarxa.models.Status

class ItemsContentTypeLambda(
    val contentType: (Status) -> Any?,
    val items: List<Status>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
