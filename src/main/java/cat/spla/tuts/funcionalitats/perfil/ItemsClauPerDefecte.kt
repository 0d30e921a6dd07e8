package cat.spla.tuts.funcionalitats.perfil

// Clau per defecte dels elements: cap clau.
object ItemsClauPerDefecte : (Any?) -> Nothing? {
    /**
     * Always null, so no element ever gets a key of its own.
     */
    override fun invoke(element: Any?): Nothing? = null
}
