package cat.spla.tuts.funcionalitats.timeline

/**
 * Posició de lectura del timeline: el tut i el desplaçament respecte d'ell.
 */
data class PosicioDeLectura(val idTut: String, val desplacament: Int)
