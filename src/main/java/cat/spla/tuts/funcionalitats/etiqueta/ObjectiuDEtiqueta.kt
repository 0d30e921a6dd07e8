package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.FiltresDEtiqueta

/** Objectiu de vista derivat d'una etiqueta #nom. */
internal data class ObjectiuDEtiqueta(
    val nom: String,
    val filtres: FiltresDEtiqueta?,
    val titol: String,
    val esLlista: Boolean,
)
