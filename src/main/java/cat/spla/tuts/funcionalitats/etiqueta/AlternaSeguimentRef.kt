/*
 * A no-argument function object whose every call runs viewModel.alternaSeguiment().
 */
package cat.spla.tuts.funcionalitats.etiqueta

private class AlternaSeguimentRef(
    private val viewModel: ViewModelEtiqueta,
) : () -> Unit {
    override fun invoke() {
        viewModel.alternaSeguiment()
    }
}
