/*
 * Wraps ViewModelEtiqueta.alternaImpuls as a (Status) -> Unit function object that forwards each
 * status.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.Status

private class AlternaImpulsRef(
    private val viewModel: ViewModelEtiqueta,
) : (Status) -> Unit {
    override fun invoke(status: Status) {
        viewModel.alternaImpuls(status)
    }
}
