package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Lògica del callback *Carrega etiquetes destacades*.
 */
internal class CarregaDestacades(private val viewModel: ViewModelEtiquetes) :
    () -> Unit {

    /**
     * Delegates loading to the view model; this class keeps no state of its own.
     */
    override fun invoke() {
        viewModel.carregaDestacades()
    }
}
