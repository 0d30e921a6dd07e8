/*
 * Holds five strings together as one immutable data value, with generated equality and copy.
 */
package cat.spla.tuts.funcionalitats.autenticacio

internal data class AutoritzacioPendent(
    val instancia: String,
    val clientId: String,
    val clientSecret: String,
    val verificador: String,
    val estat: String,
)
