package cat.spla.tuts.funcionalitats.llistadetuts

/** Content type of the item at the given index. */
class ItemContentTypeLambda<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup; a null content type passes through.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
