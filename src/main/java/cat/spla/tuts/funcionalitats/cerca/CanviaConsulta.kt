/*
 * Function1 that forwards each query string unchanged to ViewModelCerca.canviaConsulta.
 */
package cat.spla.tuts.funcionalitats.cerca

internal class CanviaConsulta(
    private val viewModel: ViewModelCerca
) : Function1<String, Unit> {
    override fun invoke(consulta: String) = viewModel.canviaConsulta(consulta)
}
