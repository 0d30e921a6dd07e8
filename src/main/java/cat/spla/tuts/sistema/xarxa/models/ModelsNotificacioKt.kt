package cat.spla.tuts.sistema.xarxa.models

/**
 * Ordre compartit de les notificacions: la més recent primer. Ordena per l'`idMesRecent` numèric (no
 * lexicogràfic) i, si no és parsejable, per string.
 */
val ORDRE_DE_NOTIFICACIONS: Comparator<Notificacio> = compareByDescending<Notificacio> {
    // Non-numeric ids map to Long.MIN_VALUE, so they sort after every numeric id, then among
    // themselves by string.
    it.idMesRecent.toLongOrNull() ?: Long.MIN_VALUE
}.thenByDescending { it.idMesRecent }

/**
 * Elimina duplicats (la mateixa [Notificacio.clau], es conserva la primera) i ordena amb
 * [ORDRE_DE_NOTIFICACIONS].
 */
fun List<Notificacio>.ordenadesISenseRepetides(): List<Notificacio> =
    distinctBy { it.clau }.sortedWith(ORDRE_DE_NOTIFICACIONS)
