/*
 * A no-argument function object; each invocation calls viewModel.carregaMes() once.
 */
package cat.spla.tuts.funcionalitats.etiqueta

private class CarregaMesRef(
    private val viewModel: ViewModelEtiqueta,
) : () -> Unit {
    override fun invoke() {
        viewModel.carregaMes()
    }
}
