/*
 * Function object forwarding index, clau and valor unchanged to its view model's canviaCamp.
 */
package cat.spla.tuts.funcionalitats.perfil

internal class ReferenciaCanviaCamp(
    private val viewModel: ViewModelEditarPerfil
) : (Int, String, String) -> Unit {
    override fun invoke(index: Int, clau: String, valor: String) {
        viewModel.canviaCamp(index, clau, valor)
    }
}
