// Stand-in for the Mastodon-API server used by the app's tests and start command:
// request parsing, responses, routes and paging.
package cat.spla.tuts.stubs

import java.net.URLDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import mockwebserver3.RecordedRequest
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okio.Buffer

class Fitxer(val nom: String, val mime: String, val octets: ByteArray)

/** Una petició ja llegida: paràmetres de la consulta i del cos (formulari o multipart). */
class Peticio(rebuda: RecordedRequest) {
    val metode: String = rebuda.method
    val url: HttpUrl = rebuda.url
    val cami: List<String> = url.pathSegments.filter { it.isNotEmpty() }
    val capcaleres: Headers = rebuda.headers
    private val delCos = mutableListOf<Pair<String, String>>()
    val fitxers = linkedMapOf<String, Fitxer>()

    init {
        val cos = rebuda.body
        val tipus = capcaleres["Content-Type"]?.toMediaTypeOrNull()
        if (cos != null && cos.size > 0 && tipus != null) {
            when {
                tipus.subtype == "x-www-form-urlencoded" -> cos.utf8().split('&').filter { it.isNotEmpty() }.forEach {
                    delCos += descodifica(it.substringBefore('=')) to descodifica(it.substringAfter('=', ""))
                }
                tipus.type == "multipart" -> tipus.parameter("boundary")?.let { frontera ->
                    MultipartReader(Buffer().write(cos), frontera).use { lector ->
                        while (true) {
                            val part = lector.nextPart() ?: break
                            val disp = part.headers["Content-Disposition"].orEmpty()
                            val nom = Regex("""\bname="([^"]*)"""").find(disp)?.groupValues?.get(1) ?: continue
                            val nomFitxer = Regex("""\bfilename="([^"]*)"""").find(disp)?.groupValues?.get(1)
                            val octets = part.body.readByteArray()
                            if (nomFitxer != null) {
                                fitxers[nom] = Fitxer(nomFitxer, part.headers["Content-Type"] ?: "application/octet-stream", octets)
                            } else {
                                delCos += nom to octets.toString(Charsets.UTF_8)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun descodifica(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    /** Valor d'un paràmetre: primer el del cos, després el de la consulta. */
    fun param(nom: String): String? = delCos.lastOrNull { it.first == nom }?.second ?: url.queryParameter(nom)

    fun valors(nom: String): List<String> =
        delCos.filter { it.first == nom }.map { it.second } + url.queryParameterValues(nom).filterNotNull()

    fun parametres(): List<Pair<String, String>> =
        delCos + url.queryParameterNames.flatMap { n -> url.queryParameterValues(n).map { n to (it ?: "") } }

    /**
     * Here only "true", "1" and "on" (any case) are true and every other present value is false,
     * whereas Mastodon casts with the Rails boolean type, which treats any value not in its false
     * list, such as "yes", as true.
     */
    fun booleà(nom: String): Boolean? = param(nom)?.lowercase()?.let { it == "true" || it == "1" || it == "on" }

    val testimoni: String? = capcaleres["Authorization"]?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
        ?.substring(7)?.trim()?.ifEmpty { null }
}

class Resposta(
    val codi: Int,
    val cos: ByteArray,
    val tipus: String?,
    val capcaleres: List<Pair<String, String>> = emptyList(),
)

fun json(element: JsonElement, codi: Int = 200, capcaleres: List<Pair<String, String>> = emptyList()) =
    Resposta(codi, element.toString().toByteArray(), "application/json; charset=utf-8", capcaleres)

fun buit() = json(buildJsonObject {})

fun html(cos: String, codi: Int = 200) = Resposta(codi, cos.toByteArray(), "text/html; charset=utf-8")

fun redireccio(on: String) = Resposta(302, ByteArray(0), null, listOf("Location" to on))

fun errorJson(codi: Int, missatge: String, detalls: JsonElement? = null) = json(buildJsonObject {
    put("error", missatge)
    detalls?.let { put("details", it) }
}, codi)

/** El que veu un gestor: l'estat, la petició, els paràmetres del camí i el lector. */
class Crida(
    val e: Estat,
    val p: Peticio,
    val params: Map<String, String>,
    val base: String,
    val testimoni: TestimoniDeProva?,
) {
    val lector: CompteDeProva? = testimoni?.idCompte?.let { e.comptes[it] }
    val v = Vista(e, base, lector)

    fun usuari(): CompteDeProva = lector
        ?: if (testimoni == null) throw ErrorHttp(401, "The access token is invalid")
        else throw ErrorHttp(422, "This method requires an authenticated user")

    operator fun get(nom: String): String = params.getValue(nom)

    fun limit(perDefecte: Int, maxim: Int) = (p.param("limit")?.toIntOrNull() ?: perDefecte).coerceIn(1, maxim)

    /**
     * Pàgina d'una llista ordenada de la més nova a la més antiga, amb cursors numèrics
     * (max_id, since_id, min_id) i la capçalera Link (next/prev).
     */
    fun <T> paginat(
        items: List<T>, cursor: (T) -> String, perDefecte: Int = 20, maxim: Int = 40,
        mostra: (List<T>) -> JsonElement,
    ): Resposta {
        val limit = limit(perDefecte, maxim)
        val c = { t: T -> cursor(t).toLong() }
        val maxId = p.param("max_id")?.toLongOrNull()
        val sinceId = p.param("since_id")?.toLongOrNull()
        val minId = p.param("min_id")?.toLongOrNull()
        val candidats = items.filter {
            (maxId == null || c(it) < maxId) && (sinceId == null || c(it) > sinceId) && (minId == null || c(it) > minId)
        }
        val pagina = if (minId != null) candidats.takeLast(limit) else candidats.take(limit)
        val enllacos = mutableListOf<String>()
        if (pagina.isNotEmpty()) {
            if (items.any { c(it) < c(pagina.last()) }) enllacos += "<${urlAmb("max_id", cursor(pagina.last()))}>; rel=\"next\""
            enllacos += "<${urlAmb("min_id", cursor(pagina.first()))}>; rel=\"prev\""
        }
        return json(mostra(pagina), capcaleres = if (enllacos.isEmpty()) emptyList() else listOf("Link" to enllacos.joinToString(", ")))
    }

    fun urlAmb(nom: String, valor: String): String {
        val b = base.toHttpUrl().newBuilder().encodedPath(p.url.encodedPath).encodedQuery(p.url.encodedQuery)
        listOf("max_id", "min_id", "since_id").forEach { b.removeAllQueryParameters(it) }
        return b.addQueryParameter(nom, valor).build().toString()
    }
}

typealias Gestor = Crida.() -> Resposta

class Ruta(val metode: String, val patro: List<String>, val gestor: Gestor)

/** Rutes per mètode i patró de camí: `:nom` és un paràmetre, `@:nom` un segment que comença per @. */
class Encaminador {
    private val rutes = mutableListOf<Ruta>()

    fun get(patro: String, g: Gestor) = afegeix("GET", patro, g)
    fun post(patro: String, g: Gestor) = afegeix("POST", patro, g)
    fun put(patro: String, g: Gestor) = afegeix("PUT", patro, g)
    fun patch(patro: String, g: Gestor) = afegeix("PATCH", patro, g)
    fun delete(patro: String, g: Gestor) = afegeix("DELETE", patro, g)

    private fun afegeix(metode: String, patro: String, g: Gestor) {
        rutes += Ruta(metode, patro.split('/').filter { it.isNotEmpty() }, g)
    }

    /** La ruta i els paràmetres; si el camí hi és però no el mètode, la llista de mètodes. */
    fun troba(metode: String, cami: List<String>): Pair<Ruta?, Map<String, String>> {
        var algunMetode = false
        for (r in rutes) {
            val params = coincideix(r.patro, cami) ?: continue
            algunMetode = true
            if (r.metode == metode || metode == "HEAD" && r.metode == "GET") return r to params
        }
        return null to if (algunMetode) mapOf("405" to "") else emptyMap()
    }

    private fun coincideix(patro: List<String>, cami: List<String>): Map<String, String>? {
        if (patro.size != cami.size) return null
        val params = hashMapOf<String, String>()
        for ((p, c) in patro.zip(cami)) {
            when {
                p.startsWith(":") -> params[p.substring(1)] = c
                p.startsWith("@:") -> if (c.startsWith("@") && c.length > 1) params[p.substring(2)] = c.substring(1) else return null
                p != c -> return null
            }
        }
        return params
    }
}
