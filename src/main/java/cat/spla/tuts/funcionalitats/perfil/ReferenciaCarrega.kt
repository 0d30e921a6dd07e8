package cat.spla.tuts.funcionalitats.perfil

/**
 * Function object bound to one view model; each call runs carrega on it.
 */
internal class ReferenciaCarrega(
    private val viewModel: ViewModelEditarPerfil
) : () -> Unit {
    override fun invoke() {
        viewModel.carrega()
    }
}
