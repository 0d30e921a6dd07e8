package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Lògica del callback *Mostra els elements de la llista*.
 */
internal class ObreLlista(
    private val onObreLlista: (String) -> Unit,
    private val llista: LlistaDEtiquetes
) : () -> Unit {
    /**
     * Opens the list by its id rather than passing the whole list.
     */
    override fun invoke() = onObreLlista(llista.id)
}
