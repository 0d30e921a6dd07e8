/*
 * Serializable option whose vots field reads the votes_count JSON key and defaults to null when
 * absent.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OpcioDEnquesta(
    val title: String,
    @SerialName("votes_count")
    val vots: Int? = null,
)
