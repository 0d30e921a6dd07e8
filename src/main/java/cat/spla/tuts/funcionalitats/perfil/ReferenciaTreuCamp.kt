/*
 * Function object passing each index to its view model's treuCamp.
 */
package cat.spla.tuts.funcionalitats.perfil

internal class ReferenciaTreuCamp(
    private val viewModel: ViewModelEditarPerfil
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.treuCamp(index)
    }
}
