/*
 * Models a poll decoded with kotlinx.serialization, mapping snake_case JSON keys to fields and
 * defaulting any absent key.
 */
package cat.spla.tuts.sistema.xarxa.models

import cat.spla.tuts.sistema.xarxa.CadenaTolerantObligatoria
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id is decoded through CadenaTolerantObligatoria; a missing votes_count decodes as 0, while a
 * missing voters_count stays null.
 */
@Serializable
    data class Enquesta(
        @Serializable(with = CadenaTolerantObligatoria::class)
        val id: String,
        @SerialName("expires_at")   val expiraA: String? = null,
        @SerialName("expired")      val expired: Boolean = false,
        @SerialName("multiple")     val multiple: Boolean = false,
        @SerialName("votes_count")  val vots: Int = 0,
        @SerialName("voters_count") val votants: Int? = null,
        @SerialName("options")      val options: List<OpcioDEnquesta> = emptyList(),
        @SerialName("voted")        val voted: Boolean = false,
        @SerialName("own_votes")    val votsPropis: List<Int> = emptyList(),
    ) {
    /**
     * This reads only the two flags and ignores expiraA, so expired=false with voted=true gives
     * false.
     */
    val esPotVotar: Boolean get() = !expired && !voted
}
