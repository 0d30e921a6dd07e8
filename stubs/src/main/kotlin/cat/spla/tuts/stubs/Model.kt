// Stand-in for the Mastodon-API server used by the app's tests and start command:
// the records kept in memory.
package cat.spla.tuts.stubs

import java.time.Instant

class CompteDeProva(
    val id: String,
    val usuari: String,
    /** null per als comptes d'aquesta instància. */
    val domini: String?,
    var nomVisible: String,
    /** Biografia en text pla. */
    var nota: String,
    val creatA: Instant,
    var tancat: Boolean = false,
    val bot: Boolean = false,
    var camps: List<Pair<String, String>> = emptyList(),
    var correu: String? = null,
    var contrasenya: String? = null,
    var correuConfirmat: Boolean = true,
    var testimoniDeConfirmacio: String? = null,
    /** client_id de l'aplicació amb què s'ha registrat (per tornar-hi en confirmar). */
    var aplicacioDeRegistre: String? = null,
    var idioma: String = "ca",
    val administrador: Boolean = false,
    var idAvatar: String? = null,
    var idCapcalera: String? = null,
    var correusDeConfirmacio: Int = 0,
) {
    val acct: String get() = if (domini == null) usuari else "$usuari@$domini"
    val esLocal: Boolean get() = domini == null
}

class VersioDeTut(
    val text: String,
    val avis: String,
    val sensible: Boolean,
    val creatA: Instant,
    val adjunts: List<String>,
)

class TutDeProva(
    val id: String,
    val idAutor: String,
    val creatA: Instant,
    var text: String,
    var avis: String,
    var sensible: Boolean,
    var idioma: String?,
    val visibilitat: String,
    val respostaA: String? = null,
    val respostaAlCompte: String? = null,
    /** Si és un impuls, l'id del tut impulsat. */
    val impulsDe: String? = null,
    val citaDe: String? = null,
    var adjunts: List<String> = emptyList(),
    val enquesta: EnquestaDeProva? = null,
    var editatA: Instant? = null,
    val versions: MutableList<VersioDeTut> = mutableListOf(),
    val aplicacio: String? = null,
    var idsMencionats: List<String> = emptyList(),
    var etiquetes: List<String> = emptyList(),
    var enllac: String? = null,
)

class EnquestaDeProva(
    val id: String,
    val opcions: List<String>,
    val expiraA: Instant,
    val multiple: Boolean,
    val amagaTotals: Boolean,
    /** Vots per compte: índexs triats. */
    val vots: MutableMap<String, List<Int>> = linkedMapOf(),
)

class MediaDeProva(
    val id: String,
    val idPropietari: String?,
    /** image, video, gifv, audio */
    val tipus: String,
    val mime: String,
    val nomFitxer: String,
    val octets: ByteArray,
    var descripcio: String?,
    val amplada: Int?,
    val alcada: Int?,
    val durada: Double?,
    /** Vídeo i àudio: fins a la primera consulta de l'estat. */
    var processant: Boolean = false,
    var idTut: String? = null,
)

/** Una acció d'un compte sobre una cosa (favorit, marcador, fixat, bloqueig...): l'id fa de cursor. */
class Accio(val id: String, val idCompte: String, val sobre: String, val creatA: Instant)

class Seguiment(
    val id: String,
    val de: String,
    val a: String,
    var acceptat: Boolean,
    var notifica: Boolean = false,
    var impulsos: Boolean = true,
)

class Silenci(val id: String, val de: String, val a: String, val notificacions: Boolean)

class NotificacioDeProva(
    val id: String,
    val idDestinatari: String,
    val tipus: String,
    val idActor: String,
    val idTut: String? = null,
    val idDenuncia: String? = null,
    val creatA: Instant,
) {
    /** Clau del grup (API v2): favorits i impulsos per tut, seguiments junts; la resta sola. */
    val clauDeGrup: String
        get() = when (tipus) {
            "favourite", "reblog" -> "$tipus-$idTut"
            "follow" -> "follow"
            else -> "ungrouped-$id"
        }
}

class DenunciaDeProva(
    val id: String,
    val idAutor: String,
    val idObjectiu: String,
    val idsTuts: List<String>,
    val comentari: String,
    val reenvia: Boolean,
    val categoria: String,
    val idsNormes: List<String>,
    val creatA: Instant,
)

class AplicacioDeProva(
    val id: String,
    val nom: String,
    val web: String?,
    val urisDeRetorn: List<String>,
    val clientId: String,
    val clientSecret: String,
    val ambits: String,
)

class TestimoniDeProva(
    val valor: String,
    val clientId: String?,
    /** null: testimoni de l'aplicació (client_credentials). */
    val idCompte: String?,
    val ambits: String,
    val creatA: Instant,
    var revocat: Boolean = false,
)

class CodiDAutoritzacio(
    val codi: String,
    val clientId: String,
    val idCompte: String,
    val uriDeRetorn: String,
    val repte: String?,
    val metode: String?,
    val ambits: String,
    val creatA: Instant,
    var usat: Boolean = false,
)

class PaginaWeb(val titol: String, val descripcio: String, val imatge: String?, val lloc: String, val autor: String = "")

/** Relació d'un compte amb un altre, per a les proves. */
data class RelacioDeProva(
    val following: Boolean,
    val requested: Boolean,
    val followedBy: Boolean,
    val muting: Boolean,
    val blocking: Boolean,
    val notifying: Boolean,
    val showingReblogs: Boolean,
)

/** Configuració de registre que les proves poden canviar. */
class Registres(
    var oberts: Boolean = true,
    var calAprovacio: Boolean = false,
    var calMotiu: Boolean = false,
    var edatMinima: Int? = null,
    /** Si no és null, el registre es fa en aquesta adreça i no a l'app. */
    var urlExterna: String? = null,
)
