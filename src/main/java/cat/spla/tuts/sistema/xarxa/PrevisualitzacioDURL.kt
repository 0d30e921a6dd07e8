package cat.spla.tuts.sistema.xarxa

/**
 * Metadades mínimes per pintar una targeta de previsualització d'una URL externa
 * (títol, descripció, imatge i nom del lloc).
 */
data class PrevisualitzacioDURL(
    val url: String,
    val titol: String? = null,
    val descripcio: String? = null,
    val imatge: String? = null,
    val nomDelLloc: String? = null
)
