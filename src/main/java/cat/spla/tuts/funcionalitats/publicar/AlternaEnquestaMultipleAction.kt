package cat.spla.tuts.funcionalitats.publicar

/** S' ha canviat l' opció de selecció múltiple d' una enquesta. */
internal fun AlternaEnquestaMultipleAction(
    viewModel: ViewModelPublicar
): () -> Unit = viewModel::alternaEnquestaMultiple
