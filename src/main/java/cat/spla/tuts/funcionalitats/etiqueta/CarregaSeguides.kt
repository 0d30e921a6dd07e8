package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Lògica del callback *Carrega les etiquetes seguides*.
 */
internal class CarregaSeguides(private val viewModel: ViewModelEtiquetes) : () -> Unit {
    override fun invoke() {
        // Delegates loading of followed tags to the view model unchanged.
        viewModel.carregaSeguides()
    }
}
