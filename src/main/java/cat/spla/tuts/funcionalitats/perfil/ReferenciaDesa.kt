/*
 * Function object that runs desa on its bound view model.
 */
package cat.spla.tuts.funcionalitats.perfil

internal class ReferenciaDesa(
    private val viewModel: ViewModelEditarPerfil
) : () -> Unit {
    override fun invoke() {
        viewModel.desa()
    }
}
