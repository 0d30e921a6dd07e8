package cat.spla.tuts.funcionalitats.publicar

/** S' ha afegit una opció a l' enquesta. */
internal fun AfegeixOpcioDEnquestaAction(
    viewModel: ViewModelPublicar
): () -> Unit = viewModel::afegeixOpcioDEnquesta
