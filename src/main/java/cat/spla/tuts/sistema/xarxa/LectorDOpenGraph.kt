package cat.spla.tuts.sistema.xarxa

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import java.util.concurrent.CancellationException
import kotlin.text.Charsets

/**
 * Recupera el document HTML d'una URL (GET acotat) i el resumeix en una
 * [PrevisualitzacioDURL] a partir de les metadades *Open Graph* / títol / descripció.
 *
 * Els errors de xarxa es converteixen en `null`; la cancel·lació es propaga.
 */
@Singleton
class LectorDOpenGraph @Inject constructor() {

    private val http = ConstructorClients.perALlocsExterns()

    /** Descarrega el document HTML de [adreca] i el parseja en l'Open Graph resultant. */
    suspend fun previsualitza(adreca: String): PrevisualitzacioDURL? {
        // An unparseable address, or one whose scheme is not http or https, returns null before
        // any request is made.
        val url = adreca.toHttpUrlOrNull() ?: return null
        val peticio = Request.Builder()
            .url(url)
            .header("Accept", "text/html,application/xhtml+xml")
            .header("User-Agent", USER_AGENT)
            .get()
            .build()

        val html = withContext(Dispatchers.IO) {
            try {
                http.newCall(peticio).execute().use { resposta ->
                    val tipus = resposta.header("Content-Type").orEmpty()
                    // An error status or a non-HTML type ends as null, and a missing Content-Type
                    // header never matches.
                    if (!resposta.isSuccessful || !tipus.contains("html", ignoreCase = true)) {
                        return@use null
                    }
                    // Només es llegeixen els primers MAXIM_DE_BYTES del document.
                    val font = resposta.body.source()
                    // request() buffers at least this many bytes when available but can buffer
                    // more, so the size is capped again on the next line.
                    font.request(MAXIM_DE_BYTES)
                    val mida = minOf(font.buffer.size, MAXIM_DE_BYTES).toInt()
                    val charset = resposta.body.contentType()?.charset()
                        ?: Charsets.UTF_8
                    // Only the first `mida` bytes are decoded, with UTF-8 when the response
                    // declares no charset.
                    font.buffer.snapshot(mida).string(charset)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        } ?: return null

        return metadadesOpenGraph(html, url)
    }

    private companion object {
        const val USER_AGENT = "Tuts-android (+https://code.example/tuts)"

        // Límit de bytes llegits del document.
        const val MAXIM_DE_BYTES = 256L * 1024L
    }
}
