package cat.spla.tuts.funcionalitats.llistadetuts

import cat.spla.tuts.sistema.xarxa.models.Status

/** Calls alternaImpuls on the view model. */
internal class AlternaImpuls(private val viewModel: ViewModelLlistaDeTuts) : (Status) -> Unit {
    /**
     * The status is forwarded unchanged; the toggle itself happens in the view model.
     */
    override fun invoke(p0: Status) = viewModel.alternaImpuls(p0)
}
