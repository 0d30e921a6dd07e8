package cat.spla.tuts.funcionalitats.notificacions

/**
 * Retorna sempre null, sigui quin sigui l'element.
 */
object ClauNul : (Any?) -> Any? {
    /**
     * Ignores its argument, so every element yields the same null.
     */
    override fun invoke(item: Any?): Any? = null
}
