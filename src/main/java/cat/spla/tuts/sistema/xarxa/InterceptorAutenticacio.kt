package cat.spla.tuts.sistema.xarxa

import cat.spla.tuts.sistema.secrets.GestorSecrets
import cat.spla.tuts.sistema.secrets.SecretDeCompte
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Afegeix l'`Authorization` amb el testimoni d'acces d'**aquest compte** a tota
 * crida, llegit de [GestorSecrets] i guardat en memoria en caldre.
 *
 * S'obte sota demanda de [SecretDeCompte.TESTIMONI_ACCES]. Si no n'hi ha cap, la crida
 * **no es permet anar**: es llanca [IOException] i no surt sense `Authorization`.
 *
 * **Memoria en cache volatil**; [oblidaTestimoni] la descarta.
 */
class InterceptorAutenticacio(
    private val compteID: String,
    private val secrets: GestorSecrets,
) : Interceptor {

    /** Testimoni en cache volatil. [oblidaTestimoni] el descarta. */
    @Volatile private var testimoniEnCache: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking holds the OkHttp thread only on a cache miss. A null result is not cached,
        // so the next call reads the secret again.
        val testimoni = testimoniEnCache
            ?: runBlocking { secrets.obten(compteID, SecretDeCompte.TESTIMONI_ACCES) }?.also { testimoniEnCache = it }
            ?: throw IOException("No hi ha testimoni per al compte $compteID")
        // header() replaces any Authorization already on the request rather than adding a second
        // one.
        return chain.proceed(
            chain.request().newBuilder()
                .header("Authorization", "Bearer $testimoni")
                .build(),
        )
    }

    /** Descarta el testimoni en cache; la propera crida el tornara a llegir. */
    fun oblidaTestimoni() {
        testimoniEnCache = null
    }
}
