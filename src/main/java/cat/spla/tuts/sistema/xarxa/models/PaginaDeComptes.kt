/*
 * Holds one page of CompteRemot items with a nullable seguent string.
 */
package cat.spla.tuts.sistema.xarxa.models

data class PaginaDeComptes(
    val comptes: List<CompteRemot>,
    val seguent: String?,
)
