package cat.spla.tuts.funcionalitats.publicar

/** S' ha prèmer l' opció per a posar o treure un avis de contingut. */
internal fun AlternaAvisContingutAction(
    viewModel: ViewModelPublicar
): () -> Unit = viewModel::alternaAvisContingut
