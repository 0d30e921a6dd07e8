package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Lògica del callback *Canvia la pestanya* a la pantalla d'etiquetes.
 */
internal class ContingutCanviaPestanya(private val viewModel: ViewModelEtiquetes) :
    (PestanyaDEtiquetes) -> Unit {

    /**
     * Only forwards the chosen tab; any state change happens in the view model.
     */
    override fun invoke(pestanya: PestanyaDEtiquetes) {
        viewModel.canviaPestanya(pestanya)
    }
}
