/*
 * Terms of service payload; absent keys default to empty content, effective true and no effective
 * date.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TermesDeServei(
    val content: String = "",
    val effective: Boolean = true,
    @SerialName("effective_date")
    val dataEfectiva: String? = null,
)
