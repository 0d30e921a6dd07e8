/*
 * Adapts ViewModelTimeline.carregaMes into a no-argument function that calls it on each
 * invocation.
 */
package cat.spla.tuts.funcionalitats.timeline

private class CarregaMesAction(private val viewModel: ViewModelTimeline) : () -> Unit {
    override fun invoke() {
        viewModel.carregaMes()
    }
}
