package cat.spla.tuts.interficie.format

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextDecoration
import cat.spla.tuts.sistema.xarxa.models.Etiqueta
import cat.spla.tuts.sistema.xarxa.models.Mencio
import java.net.URLDecoder

/**
 * El `content` dels missatges ve en HTML. Aquest marcatge barreja el text útil amb spans de
 * més ("invisible", "ellipsis"); [htmlPerAMostrar] en treu el soroll abans de mostrar-lo.
 */

// Spans de soroll: `invisible` sempre es treu sencer amb el seu contingut; `ellipsis` només
// se n'esborra l'etiqueta, perquè el text de dins és el contingut real i ha d'aparèixer.
private val SPAN_INVISIBLE = Regex(
    "<span\\s+class=\"[^\"]*\\binvisible\\b[^\"]*\">.*?</span>",
    RegexOption.IGNORE_CASE,
)
private val SPAN_ELLIPSIS = Regex(
    """<span\s+class="[^"]*\bellipsis\b[^"]*">(.*?)</span>""",
    RegexOption.IGNORE_CASE,
)

/**
 * Una citació inline: qualsevol element amb la classe `quote-inline`, amb tot el seu contingut.
 */
private val QUOTE_INLINE = Regex(
    """<(\w+)[^>]*\bclass="[^"]*\bquote-inline\b[^"]*"[^>]*>.*?</\1>""",
    setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
)

private val SEPARADORS_DUNICODE = Regex("")
private val SALT_JA_MARCAT = Regex("", RegexOption.IGNORE_CASE)
private val SALT_NU = Regex("\n")
private val PARAGRAF_NOU = Regex("", RegexOption.IGNORE_CASE)

/**
 * Neteja l'HTML per mostrar-lo: treu els spans de soroll, les `quote-inline` **només quan
 * [teCita]**, i després aplica la resta de regles de neteja.
 */
fun htmlPerAMostrar(
    html: String,
    teCita: Boolean = false,
): String {
    var resultat = SPAN_ELLIPSIS.replace(html) { it.groupValues[1] + "" }
    resultat = SPAN_INVISIBLE.replace(resultat, "")
    if (teCita) {
        resultat = QUOTE_INLINE.replace(resultat, "")
    }
    return resultat
        .replace(SEPARADORS_DUNICODE, "")
        .replace(SALT_JA_MARCAT, "")
        .replace(SALT_NU, "")
        .replace(PARAGRAF_NOU, "")
}

/** Retalla els salts de línia de la cua. */
private fun AnnotatedString.senseSaltsAlFinal(): AnnotatedString {
    val final = text.indexOfLast { it != '\n' } + 1
    return if (final == length) this else subSequence(0, final)
}

/**
 * Converteix l'HTML a text amb enllaços: cada `<a href>` es tradueix a un [LinkAnnotation]
 * clicable. El color ve del tema ([MaterialTheme.colorScheme.primary]) i es treu el
 * subratllat. Cal que sigui un [Composable] perquè els estils vénen de [MaterialTheme].
 */
@Composable
fun contingutAmbEnllacos(
    html: String,
    mencions: List<Mencio>,
    onObrePerfil: (String) -> Unit,
    onObreEnllac: (String) -> Unit,
    etiquetes: List<Etiqueta> = emptyList(),
    onObreEtiqueta: ((String) -> Unit)? = null,
    teCita: Boolean = false,
): AnnotatedString {
    // El text es recorda només per html, estils i teCita; els callbacks i les llistes es
    // llegeixen sempre amb el valor més recent.
    val onObrePerfilActual by rememberUpdatedState(onObrePerfil)
    val onObreEnllacActual by rememberUpdatedState(onObreEnllac)
    val onObreEtiquetaActual by rememberUpdatedState(onObreEtiqueta)
    val mencionsActuals by rememberUpdatedState(mencions)
    val etiquetesActuals by rememberUpdatedState(etiquetes)
    val colorEnllac = MaterialTheme.colorScheme.primary
    val estils =
        TextLinkStyles(
            style = SpanStyle(color = colorEnllac, textDecoration = TextDecoration.None),
        )
    return remember(html, estils, teCita) {
        val cru = AnnotatedString.fromHtml(htmlString = htmlPerAMostrar(html, teCita), linkStyles = estils) { enllac ->
            val url = (enllac as? LinkAnnotation.Url)?.url
            // Una menció obre el perfil, una etiqueta la seva pàgina i la resta l'enllaç.
            val mencio = url?.let { mencioDe(it, mencionsActuals) }
            val etiqueta = url?.let { if (onObreEtiquetaActual != null) etiquetaDe(it, etiquetesActuals) else null }
            when {
                mencio != null -> onObrePerfilActual(mencio.id)
                etiqueta != null -> onObreEtiquetaActual?.invoke(etiqueta)
                url != null -> onObreEnllacActual(url)
            }
        }
        cru.senseSaltsAlFinal()
    }
}

fun mencioDe(
    url: String,
    mencions: List<Mencio>,
): Mencio? =
    mencions.firstOrNull { it.url.equals(url, ignoreCase = true) }
        ?: normalitza(url)?.let { clau -> mencions.firstOrNull { normalitza(it.url) == clau } }

fun etiquetaDe(
    url: String,
    etiquetes: List<Etiqueta>,
): String? =
    etiquetes.firstOrNull { it.url.equals(url, ignoreCase = true) }?.name
        ?: normalitzaEtiqueta(url)?.let { nom -> etiquetes.firstOrNull { normalitzaEtiqueta(it.url) == nom }?.name ?: nom }

/**
 * Nom de l'etiqueta a partir de l'URL: el tros que segueix l'últim `tags` del camí, descodificat.
 */
private fun normalitzaEtiqueta(url: String?): String? {
    if (url == null) return null
    val trossos = url.substringBefore('?').substringBefore('#').trimEnd(*charArrayOf()).split(*charArrayOf())
    val pos = trossos.indexOfLast { it.equals("tags", ignoreCase = true) }
    if (pos < 0 || pos == trossos.lastIndex) return null
    return runCatching { URLDecoder.decode(trossos[pos + 1], Charsets.UTF_8.name()) }.getOrNull()
        ?.takeIf { it.isNotBlank() }
}

/** Host i nom d'usuari en minúscules: és la identitat normalitzada que fem servir per comparar perfils. */
private fun normalitza(url: String?): AdrecaDePerfil? {
    if (url == null) return null
    val net = url.trim().removePrefix("https://").removePrefix("http://").trimEnd(*charArrayOf())
    if (net.isEmpty()) return null
    val host = net.substringBefore('/').lowercase()
    val nom = net.substringAfterLast('/').removePrefix("@").lowercase()
    return AdrecaDePerfil(host, nom)
}
