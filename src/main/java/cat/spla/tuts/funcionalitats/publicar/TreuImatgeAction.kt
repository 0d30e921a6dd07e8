/*
 * Returns treuImatge bound to the given view model as a one-string callback.
 */
package cat.spla.tuts.funcionalitats.publicar

internal fun TreuImatgeAction(
    viewModel: ViewModelPublicar
): (String) -> Unit = viewModel::treuImatge
