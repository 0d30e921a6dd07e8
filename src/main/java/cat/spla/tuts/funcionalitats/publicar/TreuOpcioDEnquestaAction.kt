package cat.spla.tuts.funcionalitats.publicar

/** S' ha eliminat una opció de l' enquesta. */
internal fun TreuOpcioDEnquestaAction(
    viewModel: ViewModelPublicar
): (String) -> Unit = viewModel::treuOpcioDEnquesta
