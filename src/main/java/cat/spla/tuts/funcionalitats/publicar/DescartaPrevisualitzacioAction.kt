package cat.spla.tuts.funcionalitats.publicar

/** S' ha prèmer la X de la previsualització de la imatge per a treure-la del menú de publicació. */
internal fun DescartaPrevisualitzacioAction(
    viewModel: ViewModelPublicar
): () -> Unit {
    // The reference is bound to this view model instance when called.
    return viewModel::descartaPrevisualitzacio
}
