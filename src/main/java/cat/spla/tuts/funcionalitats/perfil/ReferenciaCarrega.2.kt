package cat.spla.tuts.funcionalitats.perfil

internal class ReferenciaCarrega(
    private val receiver: ViewModelLlistaComptes,
) : () -> Unit {
    /**
     * Forwards to carrega on the view model given at construction.
     */
    override fun invoke() {
        receiver.carrega()
    }
}
