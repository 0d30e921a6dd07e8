/*
 * Holds a report decoded with kotlinx.serialization; every field has a default, so absent JSON
 * keys still decode.
 */
package cat.spla.tuts.sistema.xarxa.models

import cat.spla.tuts.sistema.xarxa.CadenaTolerantObligatoria
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DenunciaDeNotificacio(
    val id: String = "",
    val category: String? = null,
    val comment: String = "",
    @SerialName("status_ids") val idsTuts: List<@Serializable(with = CadenaTolerantObligatoria::class) String>? = null,
    @SerialName("target_account") val objectiu: CompteRemot? = null
) {
    /**
     * Computed getter without a backing field, so it is not serialized; a null id list counts as
     * 0.
     */
    val quantitatDeTuts: Int get() = idsTuts?.size ?: 0
}
