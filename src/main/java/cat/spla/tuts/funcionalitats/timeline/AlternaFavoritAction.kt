/*
 * Adapts ViewModelTimeline.alternaFavorit into a (Status) -> Unit function that forwards each
 * status unchanged.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

private class AlternaFavoritAction(
    private val viewModel: ViewModelTimeline,
) : (Status) -> Unit {
    override fun invoke(status: Status) {
        viewModel.alternaFavorit(status)
    }
}
