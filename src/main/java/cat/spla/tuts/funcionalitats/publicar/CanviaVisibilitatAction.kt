/*
 * Returns canviaVisibilitat bound to the given view model as a Visibilitat callback.
 */
package cat.spla.tuts.funcionalitats.publicar

import cat.spla.tuts.sistema.xarxa.models.Visibilitat

internal fun CanviaVisibilitatAction(
    viewModel: ViewModelPublicar
): (Visibilitat) -> Unit = viewModel::canviaVisibilitat
