/*
 * Holds one page of Status items with a nullable seguent string.
 */
package cat.spla.tuts.sistema.xarxa.models

data class PaginaDeTuts(
    val tuts: List<Status>,
    val seguent: String?,
)
