package cat.spla.tuts.funcionalitats.configuracio

/** Mida de la memòria cau de l'app, desglossada en les seves dues parts. */
data class MidaDeLaCache(val imatges: Long, val dades: Long) {
    /** Total de la memòria cau (imatges + dades). */
    val total: Long get() = imatges + dades
}
