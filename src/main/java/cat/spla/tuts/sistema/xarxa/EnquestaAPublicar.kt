package cat.spla.tuts.sistema.xarxa

/**
 * Una enquesta a publicar.
 *
 * @param opcions les opcions.
 * @param segonsFinsQueExpira quants segons falten perquè l'enquesta expiri.
 * @param multiple si es poden votar diverses opcions.
 * @param amagaTotals si s'amaguen els totals.
 */
data class EnquestaAPublicar(
    val opcions: List<String>,
    val segonsFinsQueExpira: Int,
    val multiple: Boolean = false,
    val amagaTotals: Boolean = false,
)
