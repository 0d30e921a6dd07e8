/*
 * Wraps the view model's aturaGravacio call as a no-argument function value.
 */
package cat.spla.tuts.funcionalitats.publicar

internal class AturaGravacioFuncio(
    private val viewModel: ViewModelPublicar,
) : () -> Unit {
    override fun invoke() = viewModel.aturaGravacio()
}
