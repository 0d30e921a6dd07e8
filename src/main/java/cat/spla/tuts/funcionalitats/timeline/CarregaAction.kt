/*
 * Adapts ViewModelTimeline.carrega into a no-argument function that calls it on each invocation.
 */
package cat.spla.tuts.funcionalitats.timeline

private class CarregaAction(private val viewModel: ViewModelTimeline) : () -> Unit {
    override fun invoke() {
        viewModel.carrega()
    }
}
