package cat.spla.tuts.funcionalitats.conversa

/**
 * Torna a carregar la conversa.
 */
internal class CarregaConversa1(
    private val viewModel: ViewModelConversa,
) : () -> Unit {
    /**
     * Each call reloads the whole conversation through the view model.
     */
    override fun invoke() {
        viewModel.carrega()
    }
}
