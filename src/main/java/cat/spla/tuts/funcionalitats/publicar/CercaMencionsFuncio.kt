/*
 * Wraps the view model's cercaMencions call as a one-string-argument function value.
 */
package cat.spla.tuts.funcionalitats.publicar

internal class CercaMencionsFuncio(
    private val viewModel: ViewModelPublicar,
) : (String) -> Unit {
    override fun invoke(consulta: String) = viewModel.cercaMencions(consulta)
}
