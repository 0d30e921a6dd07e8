package cat.spla.tuts.interficie.format

/**
 * Formata un comptador de manera compacta:
 * les xifres baixes es mostren tal qual i, a partir de mil, en milers amb un
 * decimal truncat i el sufix k (1.200 → 1,2k). Els milions també es mostren
 * en milers.
 */
fun comptadorCompacte(n: Int): String = when {
    n < 1000 -> n.toString()
    else -> {
        val enters = n / 1000
        // Truncated tenths of a thousand: 1.250 → 2 (1,2k), 1.050 → 0 (1k).
        val decimal = (n % 1000) / 100
        if (decimal == 0) "${enters}k" else "$enters,${decimal}k"
    }
}
