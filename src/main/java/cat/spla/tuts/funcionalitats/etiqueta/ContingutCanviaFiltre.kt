package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Lògica del callback *Canvia el filtre* a la pantalla d'etiquetes.
 */
internal class ContingutCanviaFiltre(private val viewModel: ViewModelEtiquetes) :
    (String) -> Unit {

    /**
     * Passes the filter text through unchanged, including an empty string.
     */
    override fun invoke(filtre: String) {
        viewModel.canviaFiltre(filtre)
    }
}
