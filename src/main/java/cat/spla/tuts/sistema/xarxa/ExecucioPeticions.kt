package cat.spla.tuts.sistema.xarxa

import java.io.IOException
import java.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Executa una petició a `IO` i en retorna el cos, traduint els errors HTTP a [ErrorAPI]. */
internal suspend fun cosDe(http: OkHttpClient, peticio: Request): String = withContext(Dispatchers.IO) {
    val resposta = try {
        http.newCall(peticio).execute()
    } catch (e: IOException) {
        throw ErrorAPI.SenseXarxa(e)
    }
    resposta.use { r ->
        val cos = r.cosLlegit()
        if (!r.isSuccessful) {
            when {
                r.code == 429 -> {
                    // An absent or unparseable reset header gives null rather than a second error.
                    val reset = r.header("X-RateLimit-Reset")?.let(::instantONul)
                    throw ErrorAPI.LimitSuperat(reset)
                }
                r.code == 401 -> throw ErrorAPI.NoAutoritzat()
                else -> throw ErrorAPI.DelServidor(r.code, cos.take(2000))
            }
        }
        cos
    }
}

/** Com [cosDe], però també porta l'enllaç "next" de paginació. */
internal suspend fun cosPaginatDe(http: OkHttpClient, peticio: Request): RespostaPaginada = withContext(Dispatchers.IO) {
    val resposta = try {
        http.newCall(peticio).execute()
    } catch (e: IOException) {
        throw ErrorAPI.SenseXarxa(e)
    }
    resposta.use { r ->
        val cos = r.cosLlegit()
        if (!r.isSuccessful) {
            when {
                r.code == 429 -> {
                    val reset = r.header("X-RateLimit-Reset")?.let(::instantONul)
                    throw ErrorAPI.LimitSuperat(reset)
                }
                r.code == 401 -> throw ErrorAPI.NoAutoritzat()
                else -> throw ErrorAPI.DelServidor(r.code, cos.take(2000))
            }
        }
        RespostaPaginada(cos, enllacAmbRelacio(r.header("Link"), "next"))
    }
}

/** Extreu l'URL de l'enllaç amb la relació [relacio] d'una capçalera Link. */
fun enllacAmbRelacio(capcalera: String?, relacio: String): String? {
    if (capcalera.isNullOrBlank()) return null
    for (entrada in capcalera.split(",")) {
        val parts = entrada.split(";").map { it.trim() }
        // Entries whose first part is not wrapped in angle brackets are skipped.
        val url = parts.firstOrNull()?.takeIf { it.startsWith("<") && it.endsWith(">") }
            ?.removeSurrounding("<", ">") ?: continue
        // Quotes are stripped so rel="next" and rel=next both match. Example: `<u2>; rel="next",
        // <u1>; rel="prev"` with "next" gives u2.
        if (parts.drop(1).any { it.replace("\"", "") == "rel=$relacio" }) return url
    }
    return null
}

/**
 * Any parse failure gives null.
 */
private fun instantONul(valor: String): Instant? =
    try {
        Instant.parse(valor)
    } catch (e: Exception) {
        null
    }

/** Executa [bloc] traduint errors de descodificació a [ErrorAPI]. */
internal fun <T> descodifica(bloc: () -> T): T =
    try {
        bloc()
    } catch (e: SerializationException) {
        throw ErrorAPI.RespostaIllegible(e)
    }

/** El cos de la resposta; si la connexió cau mentre es llegeix, [ErrorAPI.SenseXarxa]. */
private fun Response.cosLlegit(): String = try {
    body.string()
} catch (e: IOException) {
    throw ErrorAPI.SenseXarxa(e)
}
