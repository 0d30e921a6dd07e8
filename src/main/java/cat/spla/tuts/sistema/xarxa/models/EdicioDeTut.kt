/*
 * Holds one revision of a post as decoded by kotlinx.serialization, mapping snake_case JSON keys
 * onto the renamed properties.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only created_at and account are required, so decoding fails without them; other missing fields
 * become empty or false.
 */
@Serializable
data class EdicioDeTut(
    val content: String = "",
    @SerialName("spoiler_text") val avisContingut: String = "",
    val sensitive: Boolean = false,
    @SerialName("created_at") val creatA: String,
    val account: CompteRemot,
    @SerialName("media_attachments") val adjunts: List<MediaAdjunt> = emptyList()
)
