package cat.spla.tuts.funcionalitats.perfil

/**
 * Function object bound to one view model (edit profile or account list); each call runs carrega
 * on it.
 */
internal class ReferenciaCarrega private constructor(
    private val carrega: () -> Unit
) : () -> Unit {
    constructor(viewModel: ViewModelEditarPerfil) : this(viewModel::carrega)

    /**
     * Forwards to carrega on the view model given at construction.
     */
    constructor(receiver: ViewModelLlistaComptes) : this(receiver::carrega)

    override fun invoke() {
        carrega()
    }
}
