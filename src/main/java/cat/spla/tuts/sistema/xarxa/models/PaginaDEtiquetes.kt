/*
 * Holds one page of EtiquetaAmbUsos items with a nullable seguent string.
 */
package cat.spla.tuts.sistema.xarxa.models

data class PaginaDEtiquetes(
    val etiquetes: List<EtiquetaAmbUsos>,
    val seguent: String?,
)
