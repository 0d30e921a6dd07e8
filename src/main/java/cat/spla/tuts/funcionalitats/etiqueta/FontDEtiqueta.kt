package cat.spla.tuts.funcionalitats.etiqueta

/** D'on ve una etiqueta. */
sealed interface FontDEtiqueta {
    /**
     * Identifies the tag directly by its name, not by list identifier.
     */
    data class Nom(val nom: String) : FontDEtiqueta

    /** Per identificador de llista. */
    data class Llista(val id: String) : FontDEtiqueta
}
