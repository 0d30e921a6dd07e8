package cat.spla.tuts.funcionalitats.llistadetuts

/** Key of the item at the given index. */
class ItemKeyLambda<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * An index outside 0 until items.size throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
