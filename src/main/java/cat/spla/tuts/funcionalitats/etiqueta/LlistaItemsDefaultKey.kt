package cat.spla.tuts.funcionalitats.etiqueta

/** Valor per defecte per a qualsevol element de la llista: sempre nul. */
private object LlistaItemsDefaultKey : (Any?) -> Any? {
    /**
     * The item is never read, so any input, null included, maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}
