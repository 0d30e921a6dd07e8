package cat.spla.tuts.funcionalitats.publicar

import android.webkit.MimeTypeMap
import java.util.Locale

/** Nom base del fitxer que es puja. */
private const val BASE = "adjunt"

/**
 * El nom del fitxer tal com s'ha de pujar: `adjunt` més l'extensió del nom
 * original si és vàlida, o si no la que correspon al tipus MIME.
 */
fun nomPerAPujar(tipusMime: String, nomOriginal: String? = null): String {
    // The original name wins, then the fixed table, then the platform's MIME map.
    val extensio = extensioDelNom(nomOriginal)
        ?: extensioDeTipusMime(tipusMime)
        ?: MimeTypeMap.getSingleton().getExtensionFromMimeType(tipusMime)
    // A missing or blank extension gives plain "adjunt" with no dot. For example, "image/png"
    // gives "adjunt.png".
    return extensio?.takeIf { it.isNotBlank() }?.let { "$BASE.$it" } ?: BASE
}

/**
 * L'extensió del nom original, en minúscules, només si té com a molt quatre
 * caràcters i tots són lletres o xifres.
 */
private fun extensioDelNom(nom: String?): String? {
    // A name without '.' yields "" and falls through. "foto.JPEG" gives "jpeg", and "a.tar.gz"
    // gives "gz".
    val extensio = nom?.substringAfterLast('.', "")?.lowercase(Locale.ROOT)
    if (extensio.isNullOrBlank() || extensio.length > 4) return null
    // isLetterOrDigit also accepts non-ASCII letters and digits.
    if (!extensio.all { it.isLetterOrDigit() }) return null
    return extensio
}

/** L'extensió corresponent a [tipusMime], o `null` si no es coneix. */
fun extensioDeTipusMime(tipusMime: String): String? = when (tipusMime.lowercase(Locale.ROOT)) {
    "audio/m4a", "audio/x-m4a", "audio/mp4" -> "m4a"
    "audio/ogg", "audio/vorbis" -> "ogg"
    "audio/mpeg", "audio/mp3" -> "mp3"
    "audio/x-wav", "audio/wav", "audio/wave", "audio/vnd.wave" -> "wav"
    "audio/x-flac", "audio/flac" -> "flac"
    "audio/aac" -> "aac"
    "audio/webm" -> "weba"
    "video/webm" -> "webm"
    "video/quicktime" -> "mov"
    "video/mp4" -> "mp4"
    "image/jpeg" -> "jpg"
    "image/png" -> "png"
    "image/gif" -> "gif"
    "image/webp" -> "webp"
    "image/avif" -> "avif"
    "image/heic" -> "heic"
    "image/heif" -> "heif"
    else -> null
}
