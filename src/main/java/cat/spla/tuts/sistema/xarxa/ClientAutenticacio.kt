package cat.spla.tuts.sistema.xarxa

import cat.spla.tuts.sistema.xarxa.models.AplicacioRegistrada
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.ConfiguracioInstancia
import cat.spla.tuts.sistema.xarxa.models.RespostaTestimoni
import cat.spla.tuts.sistema.xarxa.models.TermesDeServei
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import kotlinx.serialization.builtins.serializer
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Client OAuth per autenticar-se i registrar comptes en una instància compatible amb Mastodon.
 */
class ClientAutenticacio(
    private val instancia: String,
    private val http: OkHttpClient = ConstructorClients.perAUnSolHost(),
) {
    /** Registra aquesta aplicació a la instància i en retorna les credencials de client. */
    suspend fun registraAplicacio(): AplicacioRegistrada {
        val cos = FormBody.Builder()
            .add("client_name", NOM_CLIENT)
            .add("redirect_uris", URI_RETORN)
            .add("scopes", AMBITS)
            .add("website", LLOC_WEB)
            .build()
        val peticio = Request.Builder().url("https://$instancia/api/v1/apps").post(cos).build()
        val resposta = cosDe(http, peticio)
        return descodifica { jsonTuts.decodeFromString(AplicacioRegistrada.serializer(), resposta) }
    }

    /**
     * Prepara una petició d'autorització amb PKCE: genera el verificador, el repte S256 i l'estat,
     * i construeix la URL d'autorització de la instància.
     */
    fun preparaAutoritzacio(clientId: String): PeticioAutoritzacio {
        val verificador = cadenaAleatoria()
        // The PKCE S256 challenge is the unpadded base64url form of the SHA-256 of the verifier's
        // ASCII bytes. The verifier only uses base64url characters, so US_ASCII encodes it
        // exactly.
        val challenge = base64Url(sha256(verificador.toByteArray(Charsets.US_ASCII)))
        val estat = cadenaAleatoria()
        val url = "https://$instancia/oauth/authorize".toHttpUrl().newBuilder()
            .addQueryParameter("response_type", "code")
            .addQueryParameter("client_id", clientId)
            .addQueryParameter("redirect_uri", URI_RETORN)
            .addQueryParameter("scope", AMBITS)
            .addQueryParameter("state", estat)
            .addQueryParameter("code_challenge", challenge)
            .addQueryParameter("code_challenge_method", "S256")
            .build()
        // The caller must keep the verifier for intercanviaCodi and check the returned state
        // against the redirect. Neither value is stored here.
        return PeticioAutoritzacio(
            url = url.toString(),
            verificador = verificador,
            estat = estat,
        )
    }

    /** Intercanvia el codi d'autorització pel testimoni d'accés. */
    suspend fun intercanviaCodi(clientId: String, clientSecret: String, codi: String, verificador: String
    ): RespostaTestimoni {
        val cos = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", codi)
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .add("redirect_uri", URI_RETORN)
            .add("code_verifier", verificador)
            .build()
        val peticio = Request.Builder().url("https://$instancia/oauth/token").post(cos).build()
        val resposta = cosDe(http, peticio)
        return descodifica { jsonTuts.decodeFromString(RespostaTestimoni.serializer(), resposta) }
    }

    /** Revoca el testimoni d'accés al servidor. */
    suspend fun revoca(clientId: String, clientSecret: String, testimoniAcces: String) {
        val cos = FormBody.Builder()
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .add("token", testimoniAcces)
            .build()
        val peticio = Request.Builder().url("https://$instancia/oauth/revoke").post(cos).build()
        // The response body is read and then discarded.
        cosDe(http, peticio)
    }

    /** Consulta la configuració de la instància. */
    suspend fun instancia(): ConfiguracioInstancia {
        val peticio = Request.Builder().url("https://$instancia/api/v2/instance").get().build()
        val resposta = cosDe(http, peticio)
        return descodifica { jsonTuts.decodeFromString(ConfiguracioInstancia.serializer(), resposta) }
    }

    /** Obté les condicions del servei de la instància, o null si no es poden obtenir. */
    suspend fun termesDeServei(): TermesDeServei? = runCatching {
        val peticio = Request.Builder()
            .url("https://$instancia/api/v1/instance/terms_of_service").get().build()
        val resposta = cosDe(http, peticio)
        descodifica { jsonTuts.decodeFromString(TermesDeServei.serializer(), resposta) }
    }.getOrNull()

    /** Obté un testimoni en nom de l'aplicació amb les credencials de client, sense cap usuari. */
    suspend fun testimoniDeClient(clientId: String, clientSecret: String): RespostaTestimoni {
        val cos = FormBody.Builder()
            .add("grant_type", "client_credentials")
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .add("redirect_uri", URI_RETORN)
            .add("scope", AMBITS)
            .build()
        val peticio = Request.Builder().url("https://$instancia/oauth/token").post(cos).build()
        val resposta = cosDe(http, peticio)
        return descodifica { jsonTuts.decodeFromString(RespostaTestimoni.serializer(), resposta) }
    }

    /**
     * Registra un compte nou autenticant-se amb el testimoni indicat. La data de naixement i el motiu
     * només s'envien si no són null.
     */
    suspend fun registraCompte(
        testimoniAcces: String, nomUsuari: String, correu: String, contrasenya: String, idioma: String,
        dataNaixement: String? = null, motiu: String? = null,
    ): RespostaTestimoni {
        val cos = FormBody.Builder()
            .add("username", nomUsuari)
            .add("email", correu)
            .add("password", contrasenya)
            .add("agreement", "true")
            .add("locale", idioma)
            .apply {
                // Null optional fields are left out of the form rather than sent as empty strings.
                dataNaixement?.let { add("date_of_birth", it) }
                motiu?.let { add("reason", it) }
            }
            .build()
        val peticio = Request.Builder()
            .url("https://$instancia/api/v1/accounts")
            .header("Authorization", "Bearer $testimoniAcces")
            .post(cos).build()
        val resposta = cosDe(http, peticio)
        return descodifica { jsonTuts.decodeFromString(RespostaTestimoni.serializer(), resposta) }
    }

    /** Indica si el correu del compte ja s'ha confirmat. */
    suspend fun correuConfirmat(testimoniAcces: String): Boolean {
        val peticio = Request.Builder()
            .url("https://$instancia/api/v1/emails/check_confirmation")
            .header("Authorization", "Bearer $testimoniAcces")
            .get().build()
        val resposta = cosDe(http, peticio)
        return descodifica { jsonTuts.decodeFromString(Boolean.serializer(), resposta) }
    }

    /** Demana que es torni a enviar el correu de confirmació, opcionalment amb una adreça nova. */
    suspend fun reenviaConfirmacio(testimoniAcces: String, correuNou: String? = null) {
        // With no new address this posts an empty form body.
        val cos = FormBody.Builder().apply { correuNou?.let { add("email", it) } }.build()
        val peticio = Request.Builder()
            .url("https://$instancia/api/v1/emails/confirmations")
            .header("Authorization", "Bearer $testimoniAcces")
            .post(cos).build()
        cosDe(http, peticio)
    }

    /** Obté el compte associat al testimoni d'accés. */
    suspend fun verificaCredencials(testimoniAcces: String): CompteRemot {
        val peticio = Request.Builder()
            .url("https://$instancia/api/v1/accounts/verify_credentials")
            .header("Authorization", "Bearer $testimoniAcces")
            .get().build()
        val resposta = cosDe(http, peticio)
        return descodifica { jsonTuts.decodeFromString(CompteRemot.serializer(), resposta) }
    }

    private fun cadenaAleatoria(): String {
        // A fresh SecureRandom fills 32 random bytes. Without padding these encode to 43
        // characters, which is the minimum verifier length PKCE allows.
        val octets = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return base64Url(octets)
    }

    private fun sha256(dades: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(dades)

    /**
     * The URL-safe alphabet without '=' padding keeps the verifier, challenge and state usable as
     * query values and PKCE strings without further escaping.
     */
    private fun base64Url(dades: ByteArray): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(dades)

    companion object {
        // One redirect URI is used for registration, authorization and both token requests, so
        // changing it affects all of them at once.
        const val URI_RETORN = "cat.spla.tuts://oauth"
        private const val NOM_CLIENT = "Tuts/Android"
        private const val LLOC_WEB = "https://app.example/android"

        /** Àmbits OAuth que demana l'aplicació. */
        const val AMBITS = "read write push"
    }
}
