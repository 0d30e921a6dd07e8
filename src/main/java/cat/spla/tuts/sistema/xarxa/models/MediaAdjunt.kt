/*
 * Describes one media attachment decoded with kotlinx.serialization, mapping preview_url onto
 * urlPrevisualitzacio. The computed flags classify the attachment from its type string, and the
 * aspect ratio and duration are read from the optional meta block.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaAdjunt(
    val id: String,
    /** Tipus: "image", "video", "gifv", "audio", "unknown" */
    val type: String,
    val url: String? = null,
    @SerialName("preview_url") val urlPrevisualitzacio: String? = null,
    /** Text alternatiu per a lectors de pantalla. */
    val description: String? = null,
    val meta: MetaAdjunt? = null,
) {
    /**
     * An "unknown" type is treated as an image, so it also counts as visual.
     */
    val esImatge: Boolean get() = type == "image" || type == "unknown"
    val esVideo: Boolean get() = type == "video"
    val esGif: Boolean get() = type == "gifv"
    val esAudio: Boolean get() = type == "audio"
    val esVisual: Boolean get() = esImatge || esVideo || esGif

    val proporcio: Float? get() {
        val petit = meta?.small ?: return null
        val w = petit.width ?: return null
        val h = petit.height ?: return null
        // Zero or negative sides give null rather than a division result; for example, 400 by 200
        // gives 2.0.
        return if (w > 0 && h > 0) w.toFloat() / h.toFloat() else null
    }

    val durada: Double? get() = meta?.original?.duration
}
