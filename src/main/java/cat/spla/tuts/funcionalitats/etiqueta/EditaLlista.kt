package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Lògica del callback *Edita la llista*.
 */
internal class EditaLlista(
    private val onEditaLlista: (LlistaDEtiquetes) -> Unit,
    private val llista: LlistaDEtiquetes
) : () -> Unit {

    /**
     * Passes the whole list, unlike ObreLlista, which passes only its id.
     */
    override fun invoke() = onEditaLlista(llista)
}
