/*
 * Serializable record of an id, a text and the value read from the spoiler_text key.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent text or spoiler_text keys decode to the empty-string defaults, while id must be present.
 */
@Serializable
data class FontDelTut(
	val id: String,
	val text: String = "",
  @SerialName("spoiler_text") val avisContingut: String = ""
)
