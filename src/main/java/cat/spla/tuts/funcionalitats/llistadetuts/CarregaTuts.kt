package cat.spla.tuts.funcionalitats.llistadetuts

/** Calls carrega on the view model. */
internal class CarregaTuts(private val viewModel: ViewModelLlistaDeTuts) : () -> Unit {
    /**
     * Returns whatever carrega returns, adding no state or checks.
     */
    override fun invoke() = viewModel.carrega()
}
