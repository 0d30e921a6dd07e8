/*
 * Returns the view model's bound alternaEnquesta as a no-argument callback.
 */
package cat.spla.tuts.funcionalitats.publicar

internal fun AlternaEnquestaAction(
    viewModel: ViewModelPublicar
): () -> Unit = viewModel::alternaEnquesta
