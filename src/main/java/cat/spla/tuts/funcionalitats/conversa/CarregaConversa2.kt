package cat.spla.tuts.funcionalitats.conversa

/**
 * Torna a carregar la conversa.
 */
internal class CarregaConversa2(
    private val viewModel: ViewModelConversa,
) : () -> Unit {
    /**
     * Same as CarregaConversa1: each call reloads the whole conversation.
     */
    override fun invoke() {
        viewModel.carrega()
    }
}
