package cat.spla.tuts.sistema.xarxa

/**
 * Un adjunt ja existent amb el text alternatiu a substituir.
 *
 * @param id l’identificador de l’adjunt.
 * @param textAlternatiu el nou text alternatiu.
 */
data class AdjuntEditat(val id: String, val textAlternatiu: String)
