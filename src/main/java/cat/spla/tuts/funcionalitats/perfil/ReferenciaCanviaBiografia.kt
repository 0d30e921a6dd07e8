/*
 * Function object passing each given string to its view model's canviaBiografia, unchanged.
 */
package cat.spla.tuts.funcionalitats.perfil

internal class ReferenciaCanviaBiografia(
    private val viewModel: ViewModelEditarPerfil
) : (String) -> Unit {
    override fun invoke(biografia: String) {
        viewModel.canviaBiografia(biografia)
    }
}
