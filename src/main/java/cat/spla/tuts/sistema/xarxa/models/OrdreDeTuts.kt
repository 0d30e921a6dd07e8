package cat.spla.tuts.sistema.xarxa.models

// Most recent first: numeric ids descending, then the raw id text descending
val ORDRE_DE_TUTS = compareByDescending<Status> { it.id.toLongOrNull() ?: Long.MIN_VALUE }
    .thenByDescending { it.id }

/**
 * The first status seen for each id is kept, later duplicates are dropped, then the rest are
 * sorted.
 */
fun List<Status>.ordenatsISenseRepetits(): List<Status> {
    val vists = HashSet<String>()
    return this
        .filter { vists.add(it.id) }
        .sortedWith(ORDRE_DE_TUTS)
}
