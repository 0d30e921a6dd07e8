package cat.spla.tuts.sistema.xarxa

/**
 * Resposta paginada d'un servidor.
 *
 * @param cos cos de la resposta.
 * @param seguent referència a la pàgina següent, si n'hi ha.
 */
data class RespostaPaginada(
    val cos: String,
    val seguent: String?
)
