package cat.spla.tuts.funcionalitats.publicar

/** S' ha seleccionat un altre idioma de la llista. */
internal fun CanviaIdiomaAction(
    viewModel: ViewModelPublicar
): (String) -> Unit = viewModel::canviaIdioma
