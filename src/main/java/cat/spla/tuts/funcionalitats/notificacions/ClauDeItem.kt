package cat.spla.tuts.funcionalitats.notificacions

/**
 * Clau de la fila en una posició: aplica `clau` a l'element d'aquella posició.
 */
class ClauDeItem<T>(
    private val clau: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * i must index into items, otherwise List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any = clau(items[i])
}
