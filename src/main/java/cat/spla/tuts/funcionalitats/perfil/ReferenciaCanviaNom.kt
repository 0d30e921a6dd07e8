/*
 * Function object passing each given string to its view model's canviaNom.
 */
package cat.spla.tuts.funcionalitats.perfil

internal class ReferenciaCanviaNom(
    private val viewModel: ViewModelEditarPerfil
) : (String) -> Unit {
    override fun invoke(nom: String) {
        viewModel.canviaNom(nom)
    }
}
