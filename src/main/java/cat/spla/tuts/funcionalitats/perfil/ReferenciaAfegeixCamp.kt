/*
 * Function object that runs afegeixCamp on its bound view model.
 */
package cat.spla.tuts.funcionalitats.perfil

internal class ReferenciaAfegeixCamp(
    private val viewModel: ViewModelEditarPerfil
) : () -> Unit {
    override fun invoke() {
        viewModel.afegeixCamp()
    }
}
