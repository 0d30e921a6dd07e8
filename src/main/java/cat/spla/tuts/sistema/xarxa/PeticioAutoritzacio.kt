package cat.spla.tuts.sistema.xarxa

/**
 * Valors associats a una sol·licitud d'autorització en curs.
 *
 * @param url url de l'autorització.
 * @param verificador verificador generat per a la petició.
 * @param estat estat associat a la petició.
 */
data class PeticioAutoritzacio(
    val url: String,
    val verificador: String,
    val estat: String
)
