package cat.spla.tuts.funcionalitats.publicar

import cat.spla.tuts.sistema.xarxa.models.Visibilitat

/** S' ha escollit un nou nivell de visibilitat per al tut. */
internal fun CanviaVisibilitatFormAction(
    viewModel: ViewModelPublicar
): (Visibilitat) -> Unit = viewModel::canviaVisibilitat
