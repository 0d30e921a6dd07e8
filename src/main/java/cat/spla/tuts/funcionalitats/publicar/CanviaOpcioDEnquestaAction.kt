package cat.spla.tuts.funcionalitats.publicar

/** S' ha canviat el valor d' una opció de l' enquesta. */
internal fun CanviaOpcioDEnquestaAction(
    viewModel: ViewModelPublicar
): (String, String) -> Unit = viewModel::canviaOpcioDEnquesta
