/*
 * Wraps ViewModelCerca.alternaImpuls in a Function1 object, passing each Status straight through
 * unchanged.
 */
package cat.spla.tuts.funcionalitats.cerca

import cat.spla.tuts.sistema.xarxa.models.Status

internal class AlternaImpulsStatus(
    private val viewModel: ViewModelCerca
) : Function1<Status, Unit> {
    override fun invoke(status: Status) {
        viewModel.alternaImpuls(status)
    }
}
