/*
 * Bundles three strings into one immutable data value, with generated equality and copy.
 */
package cat.spla.tuts.funcionalitats.autenticacio

internal data class CredencialsDeCompteNou(
    val testimoniAcces: String,
    val clientId: String,
    val clientSecret: String,
)
