/*
 * Parameterless Function0 that calls ViewModelCerca.neteja each time it is invoked.
 */
package cat.spla.tuts.funcionalitats.cerca

internal class NetejaConsulta(
    private val viewModel: ViewModelCerca
) : Function0<Unit> {
    override fun invoke() = viewModel.neteja()
}
