package cat.spla.tuts.funcionalitats.llistadetuts

/** Calls carregaMes on the view model. */
internal class CarregaMesTuts(private val viewModel: ViewModelLlistaDeTuts) : () -> Unit {
    /**
     * Returns whatever carregaMes returns, adding no state or checks.
     */
    override fun invoke() = viewModel.carregaMes()
}
