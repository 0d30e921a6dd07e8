package cat.spla.tuts.funcionalitats.publicar

/** El text del camp s' ha canviat. */
internal fun CanviaTextAction(
    viewModel: ViewModelPublicar
): (String) -> Unit = viewModel::canviaText
