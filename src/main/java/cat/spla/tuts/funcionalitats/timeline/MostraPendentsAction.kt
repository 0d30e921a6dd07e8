/*
 * Adapts ViewModelTimeline.mostraPendents into a no-argument function that calls it on each
 * invocation.
 */
package cat.spla.tuts.funcionalitats.timeline

private class MostraPendentsAction(
    private val viewModel: ViewModelTimeline,
) : () -> Unit {
    override fun invoke() {
        viewModel.mostraPendents()
    }
}
