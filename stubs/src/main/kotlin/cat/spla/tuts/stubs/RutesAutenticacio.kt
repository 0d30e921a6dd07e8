// Stand-in for the Mastodon-API server used by the app's tests and start command:
// apps, OAuth (with PKCE), registration, e-mail confirmation and instance info.
package cat.spla.tuts.stubs

import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Duration
import java.time.LocalDate
import java.time.Period
import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

private val AMBITS_CONEGUTS = setOf("read", "write", "push", "follow", "profile")
private val NOMS_RESERVATS = setOf("admin", "administrator", "root", "support", "help", "moderator", "postmaster", "webmaster")
/**
 * Only these twelve locale codes pass validation, whereas Mastodon accepts any locale it ships
 * translations for.
 */
private val IDIOMES = setOf("ca", "es", "en", "fr", "de", "it", "pt", "eu", "gl", "oc", "nl", "ja")
/**
 * Rejected and unreachable e-mail addresses come from this fixed domain set and the .invalid
 * ending in validaRegistre, whereas Mastodon checks the address's domain through DNS.
 */
private val DOMINIS_BLOCATS = setOf("brossa.example")

private fun ambitsValids(ambits: String) = ambits.split(' ').filter { it.isNotBlank() }
    .all { it in AMBITS_CONEGUTS || it.substringBefore(':') in AMBITS_CONEGUTS }

private fun dinsDe(demanats: String, permesos: String) =
    demanats.split(' ').filter { it.isNotBlank() }.all { d -> permesos.split(' ').any { it == d || d.startsWith("$it:") } }

private fun afegeixConsulta(uri: String, vararg parells: Pair<String, String?>): String =
    uri + (if ('?' in uri) "&" else "?") + parells.filter { it.second != null }
        .joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, Charsets.UTF_8) }

private fun errorOAuth(codi: Int, error: String, descripcio: String) = json(buildJsonObject {
    put("error", error); put("error_description", descripcio)
}, codi)

fun rutesDAutenticacio(r: Encaminador) {
    r.post("api/v1/apps") {
        val nom = p.param("client_name")?.trim()?.ifEmpty { null } ?: invalid("Name can't be blank")
        val uris = (p.param("redirect_uris")?.split(Regex("\\s+")).orEmpty() + p.valors("redirect_uris[]"))
            .filter { it.isNotBlank() }
        if (uris.isEmpty()) invalid("Redirect URI can't be blank")
        if (uris.any { !Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:.+").matches(it) }) invalid("Redirect URI must be an absolute URI")
        val ambits = p.param("scopes")?.trim()?.ifEmpty { null } ?: "read"
        if (!ambitsValids(ambits)) invalid("Scopes are invalid")
        val app = AplicacioDeProva(e.nouId(), nom, p.param("website"), uris, e.aleatori(), e.aleatori(), ambits)
        e.aplicacions[app.clientId] = app
        json(buildJsonObject {
            put("id", app.id)
            put("name", app.nom)
            put("website", app.web)
            putJsonArray("scopes") { ambits.split(' ').filter { it.isNotBlank() }.forEach { add(JsonPrimitive(it)) } }
            put("redirect_uri", uris.joinToString("\n"))
            putJsonArray("redirect_uris") { uris.forEach { add(JsonPrimitive(it)) } }
            put("client_id", app.clientId)
            put("client_secret", app.clientSecret)
            put("vapid_key", ClauVapid.publica)
        })
    }

    // Unlike Mastodon, which shows a sign-in and approval page, this route never waits for a
    // person: it records the request URL, then either redirects back with an error (including
    // access_denied whenever e.denegaAutoritzacions is set) or issues a code at once for the
    // account named by e.usuariQueAprova.
    r.get("oauth/authorize") {
        e.darreraAutoritzacio = p.url
        val app = p.param("client_id")?.let { e.aplicacions[it] }
            ?: return@get html("<h1>Aplicació desconeguda</h1>", 400)
        val retorn = p.param("redirect_uri") ?: app.urisDeRetorn.first()
        if (retorn !in app.urisDeRetorn) return@get html("<h1>redirect_uri no registrada</h1>", 400)
        val estat = p.param("state")
        fun error(codi: String, descripcio: String) =
            redireccio(afegeixConsulta(retorn, "error" to codi, "error_description" to descripcio, "state" to estat))
        val ambits = p.param("scope")?.trim()?.ifEmpty { null } ?: "read"
        val repte = p.param("code_challenge")
        val metode = p.param("code_challenge_method")
        when {
            p.param("response_type") != "code" -> error("unsupported_response_type", "Only response_type=code is supported")
            !dinsDe(ambits, app.ambits) -> error("invalid_scope", "The requested scope is not allowed for this application")
            repte != null && metode != "S256" -> error("invalid_request", "code_challenge_method must be S256")
            e.denegaAutoritzacions -> error("access_denied", "The resource owner denied the request")
            else -> {
                val compte = e.perUsuari(e.usuariQueAprova) ?: return@get html("<h1>No hi ha l'usuari ${e.usuariQueAprova}</h1>", 500)
                val codi = CodiDAutoritzacio(e.aleatori(), app.clientId, compte.id, retorn, repte, metode, ambits, e.ara())
                e.codis[codi.codi] = codi
                redireccio(afegeixConsulta(retorn, "code" to codi.codi, "state" to estat))
            }
        }
    }

    r.post("oauth/token") {
        val app = p.param("client_id")?.let { e.aplicacions[it] }?.takeIf { it.clientSecret == p.param("client_secret") }
            ?: return@post errorOAuth(401, "invalid_client", "Client authentication failed")
        when (p.param("grant_type")) {
            "authorization_code" -> {
                val codi = p.param("code")?.let { e.codis[it] }
                val verificador = p.param("code_verifier")
                val problema = when {
                    codi == null || codi.usat || codi.clientId != app.clientId -> "The authorization code is invalid"
                    Duration.between(codi.creatA, e.ara()) > Duration.ofMinutes(10) -> "The authorization code has expired"
                    p.param("redirect_uri") != codi.uriDeRetorn -> "The redirect_uri does not match"
                    codi.repte != null && (verificador == null || s256(verificador) != codi.repte) -> "The code_verifier does not match"
                    else -> null
                }
                if (problema != null) return@post errorOAuth(400, "invalid_grant", problema)
                codi!!.usat = true
                respostaDeTestimoni(e.emetTestimoni(codi.idCompte, app.clientId, codi.ambits))
            }
            "client_credentials" -> {
                val ambits = p.param("scope")?.trim()?.ifEmpty { null } ?: "read"
                if (!dinsDe(ambits, app.ambits)) return@post errorOAuth(400, "invalid_scope", "The requested scope is not allowed")
                respostaDeTestimoni(e.emetTestimoni(null, app.clientId, ambits))
            }
            else -> errorOAuth(400, "unsupported_grant_type", "The grant type is not supported")
        }
    }

    r.post("oauth/revoke") {
        val app = p.param("client_id")?.let { e.aplicacions[it] }?.takeIf { it.clientSecret == p.param("client_secret") }
            ?: return@post errorOAuth(403, "unauthorized_client", "You are not authorized to revoke this token")
        p.param("token")?.let { e.testimonis[it] }?.takeIf { it.clientId == app.clientId }?.revocat = true
        buit()
    }

    r.get("api/v2/instance") { json(instancia(e, base)) }

    r.get("api/v1/instance/terms_of_service") {
        json(buildJsonObject {
            // The terms are fixed text dated 30 days before each request, whereas a Mastodon
            // server serves the terms its staff have set.
            put("effective_date", LocalDate.now().minusDays(30).toString())
            put("effective", true)
            put("content", "<p>Aquest servidor és de prova. Sigueu amables i no hi publiqueu dades reals.</p>")
            put("succeeded_by", JsonNull)
        })
    }

    r.post("api/v1/accounts") {
        val t = testimoni ?: throw ErrorHttp(401, "The access token is invalid")
        if (t.idCompte != null) throw ErrorHttp(403, "This method requires an app token")
        if (!e.registres.oberts || e.registres.urlExterna != null) throw ErrorHttp(403, "Registrations are not open")
        val errors = validaRegistre(e, p)
        if (errors.isNotEmpty()) {
            throw ErrorHttp(422, "Validation failed: " + errors.joinToString(", ") { it.third }, buildJsonObject {
                errors.groupBy { it.first }.forEach { (camp, llista) ->
                    put(camp, JsonArray(llista.map { (_, codi, desc) ->
                        buildJsonObject { put("error", codi); put("description", desc) }
                    }))
                }
            })
        }
        val c = e.creaCompte(p.param("username")!!, p.param("username")!!)
        c.correu = p.param("email")
        c.contrasenya = p.param("password")
        c.idioma = p.param("locale") ?: "ca"
        c.correuConfirmat = false
        c.testimoniDeConfirmacio = e.aleatori()
        c.correusDeConfirmacio = 1
        c.aplicacioDeRegistre = t.clientId
        e.comptes.values.filter { it.administrador }.forEach { e.notifica(it.id, "admin.sign_up", c.id) }
        respostaDeTestimoni(e.emetTestimoni(c.id, t.clientId, e.aplicacions[t.clientId]?.ambits ?: t.ambits))
    }

    r.get("api/v1/emails/check_confirmation") { json(JsonPrimitive(usuari().correuConfirmat)) }

    r.post("api/v1/emails/confirmations") {
        val c = usuari()
        if (c.correuConfirmat) throw ErrorHttp(403, "This method is only available while the e-mail is awaiting confirmation")
        p.param("email")?.trim()?.ifEmpty { null }?.let { nou ->
            if (!FORMA_DE_CORREU.matches(nou)) invalid("Email is invalid")
            if (e.comptes.values.any { it !== c && it.correu.equals(nou, ignoreCase = true) }) invalid("Email has already been taken")
            c.correu = nou
        }
        c.testimoniDeConfirmacio = e.aleatori()
        c.correusDeConfirmacio++
        buit()
    }

    // L'enllaç del correu: confirma i torna a l'aplicació amb què es va fer el registre.
    r.get("auth/confirmation") {
        val c = p.param("confirmation_token")?.let { t -> e.comptes.values.firstOrNull { it.testimoniDeConfirmacio == t } }
            ?: return@get html("<h1>Enllaç de confirmació no vàlid</h1>", 404)
        c.correuConfirmat = true
        c.testimoniDeConfirmacio = null
        c.aplicacioDeRegistre?.let { e.aplicacions[it] }?.urisDeRetorn?.firstOrNull()?.let { redireccio(it) }
            ?: html("<h1>Correu confirmat</h1>")
    }
}

private val FORMA_DE_CORREU = Regex("^[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+$")

/** Errors de camp del registre: (camp, codi, descripció llegible). */
private fun validaRegistre(e: Estat, p: Peticio): List<Triple<String, String, String>> {
    val errors = mutableListOf<Triple<String, String, String>>()
    fun err(camp: String, codi: String, desc: String) { errors += Triple(camp, codi, desc) }
    val usuari = p.param("username").orEmpty()
    when {
        usuari.isBlank() -> err("username", "ERR_BLANK", "Username can't be blank")
        usuari.length > 30 -> err("username", "ERR_TOO_LONG", "Username is too long (maximum is 30 characters)")
        !Regex("^[A-Za-z0-9_]+$").matches(usuari) -> err("username", "ERR_INVALID", "Username must contain only letters, numbers and underscores")
        usuari.lowercase() in NOMS_RESERVATS -> err("username", "ERR_RESERVED", "Username is reserved")
        e.perUsuari(usuari) != null -> err("username", "ERR_TAKEN", "Username has already been taken")
    }
    val correu = p.param("email").orEmpty().trim()
    when {
        correu.isBlank() -> err("email", "ERR_BLANK", "Email can't be blank")
        !FORMA_DE_CORREU.matches(correu) -> err("email", "ERR_INVALID", "Email is invalid")
        correu.substringAfter('@').lowercase() in DOMINIS_BLOCATS -> err("email", "ERR_BLOCKED", "Email provider is not allowed")
        correu.lowercase().endsWith(".invalid") -> err("email", "ERR_UNREACHABLE", "Email does not seem to exist")
        e.comptes.values.any { it.correu.equals(correu, ignoreCase = true) } -> err("email", "ERR_TAKEN", "Email has already been taken")
    }
    val contrasenya = p.param("password").orEmpty()
    when {
        contrasenya.isEmpty() -> err("password", "ERR_BLANK", "Password can't be blank")
        contrasenya.length < 8 -> err("password", "ERR_TOO_SHORT", "Password is too short (minimum is 8 characters)")
        contrasenya.length > 72 -> err("password", "ERR_TOO_LONG", "Password is too long (maximum is 72 characters)")
    }
    if (p.booleà("agreement") != true) err("agreement", "ERR_ACCEPTED", "Agreement must be accepted")
    p.param("locale")?.let { if (it !in IDIOMES) err("locale", "ERR_INCLUSION", "Locale is not included in the list") }
    if (e.registres.calMotiu && p.param("reason").isNullOrBlank()) err("reason", "ERR_BLANK", "Reason can't be blank")
    e.registres.edatMinima?.let { minima ->
        val text = p.param("date_of_birth")
        val data = text?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        when {
            text.isNullOrBlank() -> err("date_of_birth", "ERR_BLANK", "Date of birth can't be blank")
            data == null || data.isAfter(LocalDate.now()) -> err("date_of_birth", "ERR_INVALID", "Date of birth is invalid")
            Period.between(data, LocalDate.now()).years < minima ->
                err("date_of_birth", "ERR_BELOW_LIMIT", "Date of birth is below the age limit of $minima")
        }
    }
    return errors
}

private fun s256(verificador: String): String = Base64.getUrlEncoder().withoutPadding()
    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verificador.toByteArray(Charsets.US_ASCII)))

private fun respostaDeTestimoni(t: TestimoniDeProva) = json(buildJsonObject {
    put("access_token", t.valor)
    put("token_type", "Bearer")
    put("scope", t.ambits)
    put("created_at", t.creatA.epochSecond)
})

private fun instancia(e: Estat, base: String) = buildJsonObject {
    put("domain", base.removePrefix("https://"))
    // The version and title are fixed strings and urls.streaming is null, whereas a Mastodon
    // server reports its own version, its configured title and a streaming URL.
    put("version", "4.5.0")
    put("title", "Tuts de prova")
    putJsonObject("configuration") {
        putJsonObject("statuses") {
            put("max_characters", Estat.MAX_CARACTERS)
            put("max_media_attachments", Estat.MAX_ADJUNTS)
            put("characters_reserved_per_url", Estat.CARACTERS_PER_URL)
        }
        putJsonObject("media_attachments") {
            put("description_limit", MAX_DESCRIPCIO)
            put("image_size_limit", MAX_IMATGE)
            put("video_size_limit", MAX_VIDEO)
            putJsonArray("supported_mime_types") {
                listOf("image/png", "image/jpeg", "image/gif", "image/webp", "video/mp4", "video/webm", "audio/mpeg",
                    "audio/ogg", "audio/wav").forEach { add(JsonPrimitive(it)) }
            }
        }
        putJsonObject("polls") {
            put("max_options", Estat.MAX_OPCIONS)
            put("max_characters_per_option", Estat.MAX_CARACTERS_OPCIO)
            put("min_expiration", Estat.MIN_EXPIRACIO)
            put("max_expiration", Estat.MAX_EXPIRACIO)
        }
        putJsonObject("urls") { put("streaming", JsonNull) }
        putJsonObject("vapid") { put("public_key", ClauVapid.publica) }
        putJsonObject("translation") { put("enabled", e.traduccioActiva) }
    }
    putJsonArray("rules") {
        e.normes.forEach { (id, th) -> add(buildJsonObject { put("id", id); put("text", th.first); put("hint", th.second) }) }
    }
    putJsonObject("registrations") {
        put("enabled", e.registres.oberts)
        put("approval_required", e.registres.calAprovacio)
        put("reason_required", e.registres.calMotiu)
        put("min_age", e.registres.edatMinima)
        put("message", JsonNull)
        put("url", e.registres.urlExterna)
    }
}

const val MAX_DESCRIPCIO = 1500
const val MAX_IMATGE = 16L * 1024 * 1024
const val MAX_VIDEO = 99L * 1024 * 1024

/** Clau pública VAPID (P-256, punt sense comprimir, base64url): real, però ningú n'envia res. */
object ClauVapid {
    /**
     * The key pair is generated once per process, so the key changes on every start, whereas a
     * Mastodon server keeps the VAPID key set in its configuration.
     */
    val publica: String by lazy {
        val g = java.security.KeyPairGenerator.getInstance("EC").apply { initialize(java.security.spec.ECGenParameterSpec("secp256r1")) }
        val clau = g.generateKeyPair().public as java.security.interfaces.ECPublicKey
        fun coord(b: java.math.BigInteger) = b.toByteArray().let { if (it.size > 32) it.takeLast(32).toByteArray() else ByteArray(32 - it.size) + it }
        Base64.getUrlEncoder().withoutPadding().encodeToString(byteArrayOf(4) + coord(clau.w.affineX) + coord(clau.w.affineY))
    }
}
