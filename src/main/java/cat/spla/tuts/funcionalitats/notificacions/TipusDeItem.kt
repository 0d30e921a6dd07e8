package cat.spla.tuts.funcionalitats.notificacions

/**
 * Tipus de contingut de la fila en una posició: aplica `tipus` a l'element d'aquella posició.
 */
class TipusDeItem<T>(
    private val tipus: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * The result may be null; i must be a valid index into items.
     */
    override fun invoke(i: Int): Any? = tipus(items[i])
}
