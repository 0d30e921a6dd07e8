package cat.spla.tuts.interficie.format

import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

private val CATALA = Locale.forLanguageTag("ca-ES")

/**
 * Temps relatiu en català —«ara», «5m», «3h», «7d»— des d'una data ISO 8601.
 *
 * @param creatA data del registre en format ISO 8601.
 * @param ara instant de referència.
 * @return el temps transcorregut, o buit si la cadena no és vàlida.
 */
fun tempsRelatiu(creatA: String, ara: Instant = Instant.now()): String {
    val instant = instantDe(creatA) ?: return ""
    // Clamped at zero so a timestamp ahead of the device clock shows "ara" instead of a negative
    // amount.
    val segons = (ara.epochSecond - instant.epochSecond).coerceAtLeast(0L)
    // Days go through NumberFormat, so large counts get the Catalan grouping separator.
    return when {
        segons < 10 -> "ara"
        segons < 60 -> "${segons}s"
        segons < 3600 -> "${segons / 60}m"
        // Integer division truncates, so 7199 s shows "1h" and 86399 s shows "23h".
        segons < 86400 -> "${segons / 3600}h"
        else -> "${NumberFormat.getInstance(CATALA).format(segons / 86400)}d"
    }
}

/**
 * Data i hora del registre en la zona horària del dispositiu.
 *
 * @param creatA data del registre en format ISO 8601.
 * @return la data i hora locals, o buit si la cadena no és vàlida.
 */
fun dataAbsoluta(creatA: String): String {
    val instant = instantDe(creatA) ?: return ""
    return DateTimeFormatter
        .ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        .withLocale(CATALA)
        .withZone(ZoneId.systemDefault())
        .format(instant)
}

/**
 * La data d'un registre, sense l'hora, en la zona horària del dispositiu.
 *
 * @param quan data en format ISO 8601.
 * @return la data local, o buit si la cadena no és vàlida.
 */
fun nomesData(quan: String): String {
    val instant = instantDe(quan) ?: return ""
    return DateTimeFormatter
        .ofLocalizedDate(FormatStyle.LONG)
        .withLocale(CATALA)
        .withZone(ZoneId.systemDefault())
        .format(instant)
}

/**
 * Instant d'un text ISO 8601. Si no és canònic, prova també el format amb
 * mil·lisegons i offset sense dos punts (`…+0000`).
 */
private fun instantDe(text: String): Instant? {
    if (text.isBlank()) return null
    // The canonical form is tried first; the pattern below is only a fallback.
    return try {
        Instant.parse(text)
    } catch (_: Exception) {
        try {
            Instant.from(
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).parse(text),
            )
        } catch (_: Exception) {
            // Both parse failures end here, and every caller turns null into an empty string.
            null
        }
    }
}
