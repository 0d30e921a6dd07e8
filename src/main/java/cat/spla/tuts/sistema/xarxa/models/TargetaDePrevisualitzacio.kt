/*
 * Link preview card decoded with kotlinx.serialization; every field has a default, so absent JSON
 * keys yield empty text, no image and type link.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TargetaDePrevisualitzacio(
    val url: String = "",
    val title: String = "",
    val description: String = "",
    val type: String = "link",
    val image: String? = null,
    @SerialName("provider_name")
    val nomDelLloc: String = "",
)
