@file:JvmName("LectorDOpenGraphKt")

package cat.spla.tuts.sistema.xarxa

import okhttp3.HttpUrl
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Extreu els camps que importen d'un document HTML (metadades Open Graph amb fallback a `title`
 * / `description` / `twitter:description`).
 */
internal fun metadadesOpenGraph(
    html: String,
    base: HttpUrl,
): PrevisualitzacioDURL? {
    // Títol: og:title → twitter:title → <title>
    val titol = metadadesOpenGraphMeta(html, "og:title")
        ?: metadadesOpenGraphMeta(html, "twitter:title")
        ?: """<title[^>]*>([^<]+)</title>""".toRegex(RegexOption.IGNORE_CASE)
            .find(html)?.groupValues?.get(1)?.trim()?.takeIf { it.isNotEmpty() }
            ?.descodificaEntitats()

    // Descripció: og:description → twitter:description → meta description
    val descripcio = metadadesOpenGraphMeta(html, "og:description")
        ?: metadadesOpenGraphMeta(html, "twitter:description")
        ?: metadadesOpenGraphMeta(html, "description")

    // Si no hi ha ni títol ni descripció, descartem la targeta del tot.
    if (titol == null && descripcio == null) return null

    val imatgeBruta = metadadesOpenGraphMeta(html, "og:image")
        ?: metadadesOpenGraphMeta(html, "twitter:image")
    // Relative values such as "/img.png" are resolved against the page URL. An unresolvable value
    // drops the image.
    val imatge = imatgeBruta?.let { base.resolve(it)?.toString() }

    // Falls back to the host, e.g. "example.org".
    val nom = metadadesOpenGraphMeta(html, "og:site_name") ?: base.host
    return PrevisualitzacioDURL(base.toString(), titol, descripcio, imatge, nom)
}

/** Lliga el valor de la meta `propietat` (p. ex. `og:title`) dins d'un `meta` Open Graph. */
private fun metadadesOpenGraphMeta(html: String, propietat: String): String? {
    // Escaping makes characters such as ':' in "og:title" match literally.
    val escapada = Regex.escape(propietat)
    // Admet els dos ordres dels atributs i cometes simples/dobles.
    val patrons = listOf(
        """<meta[^>]+(?:property|name)=["']$escapada["'][^>]*content=(["'])(.*?)\1""",
        """<meta[^>]+content=(["'])((?:(?!\1).)*)\1[^>]*(?:property|name)=["']$escapada["']""",
    )
    for (patró in patrons) {
        // Group 1 is the opening quote and `\1` requires the same closing quote, so an apostrophe
        // inside a double-quoted value is kept. Without DOTALL, a value that spans lines does not
        // match.
        val coincidència = Regex(patró, RegexOption.IGNORE_CASE).find(html)
        val valor = coincidència?.groupValues?.get(2)?.trim()
        // An empty or blank value falls through to the other attribute order, then to null.
        if (!valor.isNullOrEmpty()) return valor.descodificaEntitats()
    }
    return null
}

/** Descodificació mínima d'entitats HTML comunes als títols i descripcions. */
private fun String.descodificaEntitats(): String =
    replace("&amp;", "&")
        .replace("&lt;", "<")
        .replace("&gt;", ">")
        .replace("&quot;", "\"")
        .replace("&#39;", "'")
        .replace("&apos;", "'")
        .replace("&nbsp;", " ")
