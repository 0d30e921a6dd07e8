// Stand-in for the Mastodon-API server used by the app's tests and start command.
//
// HTTPS on localhost with a self-signed certificate for "localhost" (see Certificats):
// - truststore: -Dtuts.stub.truststore, else -Djavax.net.ssl.trustStore, else
//   stubs/target/stub-truststore.p12 (beside the compiled classes or the jar);
// - server key: "<truststore name>-clau.p12" in the same folder;
// - password: -Dtuts.stub.truststorePassword, else "tuts-stub" (it guards the key file; the
//   truststore has no MAC nor encryption, so any javax.net.ssl.trustStorePassword, or none, reads it).
// Both files are written by the stubs build (process-classes) and, if missing, at start().
// A test JVM run with -Djavax.net.ssl.trustStore=<stubs/target/stub-truststore.p12>
// (optionally -Djavax.net.ssl.trustStorePassword=tuts-stub) trusts the server, and the
// in-process server then loads the key beside that same file.
package cat.spla.tuts.stubs

import java.io.Closeable
import java.io.File
import java.time.Duration
import java.time.Instant
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Headers
import okio.Buffer

/**
 * Servidor de prova amb estat en memòria.
 *
 * ```
 * ServidorDeProva().also { it.start() }.use { s -> /* s.instancia == "localhost:<port>" */ }
 * ```
 */
class ServidorDeProva(
    /** 0: un port lliure qualsevol. */
    private val portDemanat: Int = 0,
    val magatzemDeConfianca: File = Certificats.rutaDelMagatzem(),
    private val contrasenya: String = Certificats.contrasenya(),
    /** Si és fals, l'estat comença buit (sense comptes ni tuts). */
    private val ambLlavor: Boolean = true,
) : Closeable {
    val estat = Estat()
    private val servidor = MockWebServer()
    private val encaminador = Encaminador().also {
        rutesDAutenticacio(it); rutesDeComptes(it); rutesDeTuts(it); rutesDeNotificacions(it); rutesWeb(it)
    }
    private val fallades = ArrayDeque<Int>()
    private val rebudes = ArrayDeque<RecordedRequest>()
    private val finestres = hashMapOf<String, Pair<Instant, Int>>()

    val port: Int get() = servidor.port
    /** `https://localhost:<port>` */
    val url: String get() = "https://localhost:$port"
    /** El que l'app fa servir com a instància: `localhost:<port>`. */
    val instancia: String get() = "localhost:$port"

    /** Peticions per testimoni i finestra de cinc minuts abans de respondre 429. */
    var limitDePeticions = 300
    /** Quan es pot tornar a provar després d'un 429 provocat amb [fallaLaPropera]. */
    var esperaDespresDUn429: Duration = Duration.ofMinutes(5)

    fun start() {
        val certificat = Certificats.carregaOGenera(magatzemDeConfianca, contrasenya)
        servidor.useHttps(Certificats.certificatsDeServidor(certificat).sslSocketFactory())
        servidor.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = atén(request)
        }
        servidor.start(portDemanat)
        if (ambLlavor) synchronized(estat) { Llavor.sembra(estat, url) }
    }

    override fun close() = servidor.close()

    // --- Ganxos per a les proves ---

    /** Les properes [vegades] peticions a /api/ responen [codi] (429 porta X-RateLimit-Reset). */
    fun fallaLaPropera(codi: Int, vegades: Int = 1) = synchronized(estat) { repeat(vegades) { fallades.addLast(codi) } }

    /** Un testimoni vàlid per a [usuari] (sense passar per OAuth). */
    fun emetTestimoni(usuari: String = estat.usuariQueAprova): String = synchronized(estat) {
        estat.emetTestimoni(compteDe(usuari).id, null, "read write push").valor
    }

    /** Confirma el correu d'un compte registrat (com l'enllaç del correu). */
    fun confirmaCorreu(usuari: String) = synchronized(estat) {
        compteDe(usuari).apply { correuConfirmat = true; testimoniDeConfirmacio = null }
        Unit
    }

    /** L'enllaç de confirmació que s'hauria enviat per correu, o null si ja està confirmat. */
    fun enllacDeConfirmacio(usuari: String): String? = synchronized(estat) {
        compteDe(usuari).testimoniDeConfirmacio?.let { "$url/auth/confirmation?confirmation_token=$it" }
    }

    // --- Lectura de l'estat ---

    fun compte(usuari: String): CompteDeProva? = synchronized(estat) { estat.perUsuari(usuari) }
    fun tut(id: String): TutDeProva? = synchronized(estat) { estat.tuts[id] }
    fun tutsDe(usuari: String): List<TutDeProva> = synchronized(estat) {
        estat.tuts.values.filter { it.idAutor == compteDe(usuari).id }.sortedByDescending { it.id.toLong() }
    }
    fun notificacions(usuari: String): List<NotificacioDeProva> = synchronized(estat) { estat.notificacionsDe(compteDe(usuari).id) }
    fun relacio(de: String, a: String): RelacioDeProva = synchronized(estat) { estat.relacio(compteDe(de).id, compteDe(a).id) }
    fun denuncies(): List<DenunciaDeProva> = synchronized(estat) { estat.denuncies.toList() }
    val testimonisRevocats: Set<String> get() = synchronized(estat) { estat.testimonis.values.filter { it.revocat }.map { it.valor }.toSet() }
    val darreraAutoritzacio: okhttp3.HttpUrl? get() = synchronized(estat) { estat.darreraAutoritzacio }
    /** Les darreres peticions rebudes (fins a 1000), la més antiga primer. */
    fun peticions(): List<RecordedRequest> = synchronized(estat) { rebudes.toList() }

    private fun compteDe(usuari: String) = estat.perUsuari(usuari) ?: error("No hi ha cap compte $usuari")

    // --- Atendre una petició ---

    private fun atén(rebuda: RecordedRequest): MockResponse = synchronized(estat) {
        rebudes.addLast(rebuda)
        if (rebudes.size > 1000) rebudes.removeFirst()
        // MockWebServer també les guarda: es buida la seva cua perquè no creixi.
        while (servidor.takeRequest(0, java.util.concurrent.TimeUnit.NANOSECONDS) != null) Unit
        val resposta = try {
            resol(rebuda)
        } catch (err: ErrorHttp) {
            errorJson(err.codi, err.message ?: "", err.detalls)
        } catch (err: Exception) {
            errorJson(500, "Error intern del servidor de prova: $err")
        }
        construeix(resposta)
    }

    private fun resol(rebuda: RecordedRequest): Resposta {
        val p = Peticio(rebuda)
        val api = p.cami.firstOrNull() == "api"
        val capcalera = mutableListOf<Pair<String, String>>()
        var testimoni: TestimoniDeProva? = null
        if (api) {
            fallades.removeFirstOrNull()?.let { codi -> return fallada(codi) }
            p.testimoni?.let { valor ->
                testimoni = estat.testimonis[valor]?.takeUnless { it.revocat }
                    ?: return errorJson(401, "The access token is invalid")
            }
            val clau = testimoni?.valor ?: "anonim"
            val ara = estat.ara()
            val (inici, n) = finestres[clau]?.takeIf { Duration.between(it.first, ara) < FINESTRA } ?: (ara to 0)
            finestres[clau] = inici to n + 1
            val reinici = inici.plus(FINESTRA).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString()
            capcalera += "X-RateLimit-Limit" to "$limitDePeticions"
            capcalera += "X-RateLimit-Remaining" to "${(limitDePeticions - n - 1).coerceAtLeast(0)}"
            capcalera += "X-RateLimit-Reset" to reinici
            if (n >= limitDePeticions) return errorJson(429, "Too many requests").amb(capcalera)
            val compte = testimoni?.idCompte?.let { estat.comptes[it] }
            val permesos = setOf("api/v1/emails/check_confirmation", "api/v1/emails/confirmations")
            if (compte != null && !compte.correuConfirmat && p.cami.joinToString("/") !in permesos) {
                return errorJson(403, "Your login is missing a confirmed e-mail address").amb(capcalera)
            }
        }
        val (ruta, params) = encaminador.troba(p.metode, p.cami)
        if (ruta == null) {
            return (if ("405" in params) errorJson(405, "Method not allowed") else errorJson(404, "Not found")).amb(capcalera)
        }
        val crida = Crida(estat, p, params, url, testimoni)
        val r = try {
            ruta.gestor(crida)
        } catch (err: ErrorHttp) {
            errorJson(err.codi, err.message ?: "", err.detalls)
        }
        return r.amb(capcalera)
    }

    private fun fallada(codi: Int): Resposta {
        if (codi != 429) return errorJson(codi, "Fallada provocada pel servidor de prova")
        val reinici = estat.ara().plus(esperaDespresDUn429).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString()
        return errorJson(429, "Too many requests").amb(listOf(
            "X-RateLimit-Limit" to "$limitDePeticions", "X-RateLimit-Remaining" to "0", "X-RateLimit-Reset" to reinici,
        ))
    }

    private fun Resposta.amb(mes: List<Pair<String, String>>) = Resposta(codi, cos, tipus, capcaleres + mes)

    private fun construeix(r: Resposta): MockResponse {
        val capcaleres = Headers.Builder()
        r.tipus?.let { capcaleres.add("Content-Type", it) }
        r.capcaleres.forEach { (k, v) -> capcaleres.add(k, v) }
        return MockResponse.Builder().code(r.codi).headers(capcaleres.build()).body(Buffer().write(r.cos)).build()
    }

    private companion object {
        val FINESTRA: Duration = Duration.ofMinutes(5)
    }
}
