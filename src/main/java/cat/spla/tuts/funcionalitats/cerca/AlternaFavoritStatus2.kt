/*
 * Function1 object that hands each Status it receives directly to ViewModelCerca.alternaFavorit,
 * returning Unit.
 */
package cat.spla.tuts.funcionalitats.cerca

import cat.spla.tuts.sistema.xarxa.models.Status

internal class AlternaFavoritStatus2(
    private val viewModel: ViewModelCerca
) : Function1<Status, Unit> {
    override fun invoke(status: Status) {
        viewModel.alternaFavorit(status)
    }
}
