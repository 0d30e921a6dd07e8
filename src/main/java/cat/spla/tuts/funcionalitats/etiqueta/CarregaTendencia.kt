package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Lògica del callback *Carrega les etiquetes tendència*.
 */
internal class CarregaTendencia(private val viewModel: ViewModelEtiquetes) : () -> Unit {
    override fun invoke() {
        // Delegates loading of trending tags to the view model.
        viewModel.carregaTendencia()
    }
}
