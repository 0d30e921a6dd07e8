package cat.spla.tuts.funcionalitats.publicar

/** S' ha canviat la duració de l' enquesta. */
internal fun CanviaDuracioDEnquestaAction(
    viewModel: ViewModelPublicar
): (Int) -> Unit = viewModel::canviaDuracioDEnquesta
