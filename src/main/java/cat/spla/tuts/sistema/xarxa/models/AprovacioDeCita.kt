/*
 * Serializable holder of automatic and manual string lists plus an optional current user.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AprovacioDeCita(
    val automatic: List<String> = emptyList(),
    val manual: List<String> = emptyList(),
    @SerialName("current_user") val currentUser: String? = null
)
