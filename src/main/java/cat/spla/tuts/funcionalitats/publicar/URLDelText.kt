/*
 * Finds the first http or https link in a text, then trims trailing punctuation and unmatched
 * closing parentheses from it.
 */
package cat.spla.tuts.funcionalitats.publicar

import kotlin.text.Regex
import kotlin.text.RegexOption

private const val PUNTUACIO_FINAL = ".,;:!?»\"'"

/**
 * Returns null when nothing in the text matches.
 */
fun primeraURLDelText(text: String): String? =
    FORMA_DUNA_URL.find(text)?.value?.sensePuntuacioFinal()

private fun String.sensePuntuacioFinal(): String {
    var resta = this

    // A closing parenthesis is only dropped when it has no matching opening one.
    while (resta.isNotEmpty() && (resta.last() in PUNTUACIO_FINAL || (
            resta.last() == ')' && resta.count { it == '(' } < resta.count { it == ')' }
            ))
    ) {
        // A tail "a(b))." loses the period, then one ')', and stops at "a(b)" once the parentheses
        // balance.
        resta = resta.dropLast(1)
    }

    return resta
}

/**
 * Case-insensitive; a match ends at whitespace, angle brackets or quotes.
 */
private val FORMA_DUNA_URL = Regex(
    pattern = "https?://[^\\s<>\"']+",
    option = RegexOption.IGNORE_CASE,
)
