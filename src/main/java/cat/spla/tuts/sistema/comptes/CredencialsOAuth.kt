/*
 * Holds the OAuth access token plus client ID and secret for one instance.
 */
package cat.spla.tuts.sistema.comptes

data class CredencialsOAuth(
    val testimoniAcces: String,
    val instancia: String,
    val clientId: String,
    val clientSecret: String
)
