package cat.spla.tuts.sistema.xarxa

import java.io.IOException
import java.time.Instant
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Vigila les crides del compte i anota les incidencies al [GestorIncidencies]. Tres casos:
 * - **Sense xarxa**: excepcio de l'[IOException] -> [Incidencia.SenseXarxa] (i es rellança).
 * - **Servidor saturat (429)**: es llegeix la capcalera `X-RateLimit-Reset`
 *   i es parseja a un [Instant]; s'anota [Incidencia.LimitSuperat].
 * - **Resposta correcta**: la xarxa es viva -> netejar el rastre del compte.
 */
class InterceptorLimits(
    private val compteID: String,
    private val gestor: GestorIncidencies,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val resposta = try {
            chain.proceed(chain.request())
        } catch (e: IOException) {
            // Sense xarxa: s'anota i es rellança l'excepcio.
            gestor.anota(compteID, Incidencia.SenseXarxa)
            // Rethrown so the caller still sees the failure after it is recorded.
            throw e
        }

        // Other error codes, such as 5xx, neither record nor clear anything.
        return when {
            resposta.code == 429 -> {
                // Saturat: el reinici del limit ve a la capcalera X-RateLimit-Reset.
                val reinici = resposta.header("X-RateLimit-Reset")
                    ?.let(::instantONul)
                // A missing or unreadable header gives a null reinici. The notice is still
                // recorded, but any earlier limit stays stored.
                gestor.anota(compteID, Incidencia.LimitSuperat(reinici))
                resposta
            }
            // Any 2xx clears both the stored limit and the visible notice.
            resposta.isSuccessful -> {
                // Xarxa viva: rastre d'incidencia del compte netejat.
                gestor.neteja(compteID)
                resposta
            }
            else -> resposta
        }
    }

    /** Parseja el reinici (ISO 8601); si no es llegible, null. */
    private fun instantONul(valor: String): Instant? =
        try {
            // Only ISO 8601 instants parse. A plain number of seconds throws and becomes null.
            Instant.parse(valor)
        } catch (_: Exception) {
            null
        }
}
