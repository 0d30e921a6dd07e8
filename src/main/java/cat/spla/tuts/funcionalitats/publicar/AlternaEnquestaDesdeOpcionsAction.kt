package cat.spla.tuts.funcionalitats.publicar

/** S' ha activat o desactivat l' enquesta des dels controls de l' enquesta. */
internal fun AlternaEnquestaDesdeOpcionsAction(
    viewModel: ViewModelPublicar
): () -> Unit = viewModel::alternaEnquesta
