package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.FiltresDEtiqueta

/**
 * Llista de preferències d'etiquetes: una <etiquetaPrimaria> amb restriccions secundàries
 * (`filtres`).
 *
 * @property id identificador únic de la llista.
 * @property titol títol de la llista.
 * @property etiquetaPrimaria etiqueta principal.
 * @property filtres restriccions secundàries.
 */
data class LlistaDEtiquetes(
    val id: String,
    val titol: String,
    val etiquetaPrimaria: String,
    val filtres: FiltresDEtiqueta,
)
