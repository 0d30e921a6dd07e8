/*
 * Wraps the view model's oblidaSuggeriments call as a no-argument function value.
 */
package cat.spla.tuts.funcionalitats.publicar

internal class OblidaSuggerimentsFuncio(
    private val viewModel: ViewModelPublicar,
) : () -> Unit {
    override fun invoke() = viewModel.oblidaSuggeriments()
}
