/*
 * Calls ViewModelTimeline.carrega on each invocation, the same call CarregaAction makes.
 */
package cat.spla.tuts.funcionalitats.timeline

private class RecarregaAction(private val viewModel: ViewModelTimeline) : () -> Unit {
    override fun invoke() {
        viewModel.carrega()
    }
}
