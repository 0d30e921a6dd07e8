package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Estat d'una secció paginada d'elements.
 */
data class SeccioDEtiquetes<T>(
    val elements: List<T> = emptyList(),
    val carregant: Boolean = false,
    val carregantMes: Boolean = false,
    val sHaAcabat: Boolean = true,
    val error: String? = null,
) {
    /** Càrrega en curs sense elements encara. */
    val buidaICarregant get() = carregant && elements.isEmpty()
}
