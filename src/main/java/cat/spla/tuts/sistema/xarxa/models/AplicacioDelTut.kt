/*
 * Serializable name and optional website; both use their defaults when absent from decoded input.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

@Serializable
data class AplicacioDelTut(
    val name: String = "",
    val website: String? = null
)
