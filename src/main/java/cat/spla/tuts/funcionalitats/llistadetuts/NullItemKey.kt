package cat.spla.tuts.funcionalitats.llistadetuts

/** Retorna null per a qualsevol ítem. */
object NullItemKey : (Any?) -> Void? {
    /**
     * Ignores its argument, so every item, even null, gets null.
     */
    override fun invoke(p1: Any?): Void? = null
}
