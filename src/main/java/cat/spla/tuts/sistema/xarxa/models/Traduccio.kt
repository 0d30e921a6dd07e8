/*
 * Decoded translation result: absent text and content warning become empty strings, while absent
 * source language and provider stay null.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Traduccio(
    val content: String = "",
    @SerialName("spoiler_text") val avisContingut: String = "",
    @SerialName("detected_source_language") val idiomaDetectat: String? = null,
    val provider: String? = null
)
