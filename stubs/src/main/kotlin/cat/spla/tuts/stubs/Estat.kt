// Stand-in for the Mastodon-API server used by the app's tests and start command:
// the in-memory state and the operations that change it.
package cat.spla.tuts.stubs

import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import kotlinx.serialization.json.JsonObject

/** Error que acaba com a resposta HTTP: `{"error": missatge}` més `details` si n'hi ha. */
class ErrorHttp(val codi: Int, missatge: String, val detalls: JsonObject? = null) : Exception(missatge)

fun noTrobat(): Nothing = throw ErrorHttp(404, "Record not found")
fun noPermes(): Nothing = throw ErrorHttp(403, "This action is not allowed")
fun invalid(missatge: String): Nothing = throw ErrorHttp(422, "Validation failed: $missatge")

/** Dades d'una enquesta nova, tal com arriben al publicar. */
class NovaEnquesta(val opcions: List<String>, val segons: Long, val multiple: Boolean, val amagaTotals: Boolean)

class Estat(private val rellotge: () -> Instant = Instant::now) {
    private var comptador = 100L
    /**
     * Every record of every kind draws from this single counter, so ids run 101, 102, … in
     * creation order. Mastodon's status ids are instead time-based snowflake numbers. Sorting by
     * id here therefore follows insertion order even for posts seeded with an earlier creatA.
     */
    fun nouId(): String = (++comptador).toString()
    /** Si no és null, l'hora que es fa servir (per sembrar el passat). */
    var horaFixada: Instant? = null
    fun ara(): Instant = horaFixada ?: rellotge()

    /** Compte que /oauth/authorize aprova. */
    var usuariQueAprova = "marta"
    /** Si és cert, /oauth/authorize torna access_denied. */
    var denegaAutoritzacions = false
    /** URL de la darrera crida a /oauth/authorize. */
    var darreraAutoritzacio: okhttp3.HttpUrl? = null

    val comptes = linkedMapOf<String, CompteDeProva>()
    val tuts = linkedMapOf<String, TutDeProva>()
    val media = hashMapOf<String, MediaDeProva>()
    val favorits = mutableListOf<Accio>()
    val marcadors = mutableListOf<Accio>()
    val fixats = mutableListOf<Accio>()
    val conversesSilenciades = mutableListOf<Accio>()
    val seguiments = mutableListOf<Seguiment>()
    val bloquejos = mutableListOf<Accio>()
    val silencis = mutableListOf<Silenci>()
    val etiquetesSeguides = mutableListOf<Accio>()
    val etiquetesDestacades = mutableListOf<Accio>()
    val notificacions = mutableListOf<NotificacioDeProva>()
    val denuncies = mutableListOf<DenunciaDeProva>()
    val aplicacions = linkedMapOf<String, AplicacioDeProva>()
    val testimonis = hashMapOf<String, TestimoniDeProva>()
    val codis = hashMapOf<String, CodiDAutoritzacio>()
    /** Compte → (last_read_id, versió) del marcador de notificacions. */
    val marcadorsDeLectura = hashMapOf<String, Pair<String, Int>>()
    /**
     * Keys are kept for the whole life of this state, so a repeated key returns the first post
     * however late it comes, whereas Mastodon keeps an idempotency key for one hour.
     */
    private val idempotencia = hashMapOf<Pair<String, String>, String>()
    val pagines = linkedMapOf<String, PaginaWeb>()
    val normes = listOf(
        "1" to ("Respecteu les altres persones" to "Res d'insults ni assetjament."),
        "2" to ("Res de correu brossa" to "Ni publicitat repetida ni enllaços enganyosos."),
    )
    val registres = Registres()
    var traduccioActiva = true

    // --- Comptes i relacions ---

    fun compte(id: String): CompteDeProva = comptes[id] ?: noTrobat()
    fun perUsuari(usuari: String): CompteDeProva? =
        comptes.values.firstOrNull { it.esLocal && it.usuari.equals(usuari, ignoreCase = true) }
    fun perAcct(acct: String): CompteDeProva? =
        comptes.values.firstOrNull { it.acct.equals(acct.removePrefix("@"), ignoreCase = true) }

    fun seguiment(de: String, a: String) = seguiments.firstOrNull { it.de == de && it.a == a }
    fun segueix(de: String, a: String) = seguiment(de, a)?.acceptat == true
    fun bloqueja(de: String, a: String) = bloquejos.any { it.idCompte == de && it.sobre == a }
    fun silenci(de: String, a: String) = silencis.firstOrNull { it.de == de && it.a == a }

    fun relacio(de: String, a: String): RelacioDeProva {
        val s = seguiment(de, a)
        return RelacioDeProva(
            following = s?.acceptat == true, requested = s?.acceptat == false, followedBy = segueix(a, de),
            muting = silenci(de, a) != null, blocking = bloqueja(de, a),
            notifying = s?.notifica == true, showingReblogs = s?.impulsos ?: true,
        )
    }

    fun seguidors(id: String) = seguiments.filter { it.a == id && it.acceptat }
    fun seguits(id: String) = seguiments.filter { it.de == id && it.acceptat }
    fun quantsTuts(id: String) = tuts.values.count { it.idAutor == id }

    fun segueixCompte(de: CompteDeProva, a: CompteDeProva, notifica: Boolean? = null, impulsos: Boolean? = null): Seguiment {
        if (de.id == a.id || bloqueja(de.id, a.id) || bloqueja(a.id, de.id)) noPermes()
        val existent = seguiment(de.id, a.id)
        val s = existent ?: Seguiment(nouId(), de.id, a.id, acceptat = !a.tancat).also { seguiments += it }
        notifica?.let { s.notifica = it }
        impulsos?.let { s.impulsos = it }
        if (existent == null) notifica(a.id, if (s.acceptat) "follow" else "follow_request", de.id)
        return s
    }

    fun deixaDeSeguir(de: String, a: String) {
        seguiments.removeAll { it.de == de && it.a == a }
    }

    fun bloquejaCompte(de: String, a: String) {
        if (de == a) noPermes()
        if (!bloqueja(de, a)) bloquejos += Accio(nouId(), de, a, ara())
        deixaDeSeguir(de, a)
        deixaDeSeguir(a, de)
    }

    fun desbloqueja(de: String, a: String) {
        bloquejos.removeAll { it.idCompte == de && it.sobre == a }
    }

    fun silencia(de: String, a: String, notificacions: Boolean) {
        if (de == a) noPermes()
        silencis.removeAll { it.de == de && it.a == a }
        silencis += Silenci(nouId(), de, a, notificacions)
    }

    fun deixaDeSilenciar(de: String, a: String) {
        silencis.removeAll { it.de == de && it.a == a }
    }

    /** Comptes que el lector no vol veure (bloquejats, silenciats o que l'han bloquejat). */
    fun amagat(lector: CompteDeProva?, idAutor: String): Boolean =
        lector != null && lector.id != idAutor &&
            (bloqueja(lector.id, idAutor) || bloqueja(idAutor, lector.id) || silenci(lector.id, idAutor) != null)

    // --- Visibilitat ---

    fun potVeure(lector: CompteDeProva?, t: TutDeProva): Boolean {
        if (t.impulsDe != null) return tuts[t.impulsDe]?.let { potVeure(lector, it) } == true && potVeureSenseImpuls(lector, t)
        return potVeureSenseImpuls(lector, t)
    }

    private fun potVeureSenseImpuls(lector: CompteDeProva?, t: TutDeProva): Boolean {
        if (lector != null && bloqueja(t.idAutor, lector.id)) return false
        return when (t.visibilitat) {
            "public", "unlisted" -> true
            "private" -> lector != null && (lector.id == t.idAutor || segueix(lector.id, t.idAutor) || lector.id in t.idsMencionats)
            else -> lector != null && (lector.id == t.idAutor || lector.id in t.idsMencionats)
        }
    }

    fun tutVisible(lector: CompteDeProva?, id: String): TutDeProva =
        tuts[id]?.takeIf { potVeure(lector, it) } ?: noTrobat()

    /** Tut que es mostra: si és un impuls, l'impulsat. */
    fun contingut(t: TutDeProva): TutDeProva = t.impulsDe?.let { tuts[it] } ?: t

    fun arrel(t: TutDeProva): TutDeProva {
        var actual = t
        val vistos = hashSetOf<String>()
        while (true) {
            val pare = actual.respostaA?.let { tuts[it] } ?: return actual
            if (!vistos.add(pare.id)) return actual
            actual = pare
        }
    }

    fun conversaSilenciada(idCompte: String, t: TutDeProva) =
        conversesSilenciades.any { it.idCompte == idCompte && it.sobre == arrel(t).id }

    fun citable(lector: CompteDeProva, t: TutDeProva): Boolean =
        t.impulsDe == null && t.visibilitat in setOf("public", "unlisted") &&
            !bloqueja(t.idAutor, lector.id) && !bloqueja(lector.id, t.idAutor)

    // --- Línies de temps (la més nova primer) ---

    private fun perOrdre(llista: Collection<TutDeProva>) = llista.sortedByDescending { it.id.toLong() }

    /**
     * Computed afresh from every stored post on each call, with no cap on how far back it reaches,
     * whereas Mastodon serves a home feed filled as posts are published and trimmed to a fixed
     * size.
     */
    fun inici(lector: CompteDeProva): List<TutDeProva> = perOrdre(tuts.values.filter { t ->
        val meu = t.idAutor == lector.id
        val seguit = seguiment(lector.id, t.idAutor)?.takeIf { it.acceptat }
        if (!meu && seguit == null) return@filter false
        if (!potVeure(lector, t) || amagat(lector, contingut(t).idAutor)) return@filter false
        if (t.impulsDe != null && !meu && seguit?.impulsos == false) return@filter false
        val aQui = t.respostaAlCompte
        aQui == null || aQui == t.idAutor || aQui == lector.id || segueix(lector.id, aQui)
    })

    fun publica(lector: CompteDeProva?, local: Boolean, remot: Boolean, nomesMitjans: Boolean) =
        perOrdre(tuts.values.filter { t ->
            val autor = comptes.getValue(t.idAutor)
            t.impulsDe == null && t.visibilitat == "public" && !amagat(lector, t.idAutor) &&
                (!local || autor.esLocal) && (!remot || !autor.esLocal) && (!nomesMitjans || t.adjunts.isNotEmpty()) &&
                potVeure(lector, t)
        })

    fun ambEtiqueta(
        lector: CompteDeProva?, nom: String, qualsevol: List<String>, totes: List<String>, cap: List<String>,
        local: Boolean, nomesMitjans: Boolean,
    ): List<TutDeProva> {
        val alguna = (listOf(nom) + qualsevol).map { it.lowercase() }.toSet()
        return publica(lector, local, false, nomesMitjans).filter { t ->
            val e = t.etiquetes.map { it.lowercase() }.toSet()
            e.any { it in alguna } && totes.all { it.lowercase() in e } && cap.none { it.lowercase() in e }
        }
    }

    fun delCompte(
        lector: CompteDeProva?, autor: CompteDeProva, fixats: Boolean, senseRespostes: Boolean,
        senseImpulsos: Boolean, nomesMitjans: Boolean, etiqueta: String?,
    ): List<TutDeProva> {
        if (lector != null && bloqueja(autor.id, lector.id)) return emptyList()
        val idsFixats = this.fixats.filter { it.idCompte == autor.id }.map { it.sobre }.toSet()
        return perOrdre(tuts.values.filter { t ->
            t.idAutor == autor.id && potVeure(lector, t) &&
                (!fixats || t.id in idsFixats) &&
                (!senseRespostes || t.respostaAlCompte == null || t.respostaAlCompte == autor.id) &&
                (!senseImpulsos || t.impulsDe == null) &&
                (!nomesMitjans || contingut(t).adjunts.isNotEmpty()) &&
                (etiqueta == null || contingut(t).etiquetes.any { it.equals(etiqueta, ignoreCase = true) })
        })
    }

    fun context(lector: CompteDeProva?, t: TutDeProva): Pair<List<TutDeProva>, List<TutDeProva>> {
        val avantpassats = mutableListOf<TutDeProva>()
        var actual = t
        while (true) {
            val pare = actual.respostaA?.let { tuts[it] }?.takeIf { potVeure(lector, it) } ?: break
            if (avantpassats.any { it.id == pare.id }) break
            avantpassats.add(0, pare)
            actual = pare
        }
        val descendents = mutableListOf<TutDeProva>()
        fun baixa(id: String) {
            tuts.values.filter { it.respostaA == id && potVeure(lector, it) && !amagat(lector, it.idAutor) }
                .sortedBy { it.id.toLong() }
                .forEach { descendents += it; baixa(it.id) }
        }
        baixa(t.id)
        return avantpassats to descendents
    }

    // --- Publicar, editar, esborrar ---

    fun publica(
        autor: CompteDeProva, text: String, avis: String = "", sensible: Boolean = false,
        visibilitat: String = "public", idioma: String? = autor.idioma, respostaA: String? = null,
        citaDe: String? = null, idsMedia: List<String> = emptyList(), enquesta: NovaEnquesta? = null,
        aplicacio: String? = null, clauIdempotencia: String? = null, creatA: Instant = ara(),
    ): TutDeProva {
        clauIdempotencia?.let { clau -> idempotencia[autor.id to clau]?.let { tuts[it] }?.let { return it } }
        if (visibilitat !in setOf("public", "unlisted", "private", "direct")) invalid("Visibility is not included in the list")
        val adjunts = adjuntsPropis(autor, idsMedia, emptyList())
        if (text.isBlank() && adjunts.isEmpty() && enquesta == null) invalid("Text can't be blank")
        validaText(text + avis)
        if (enquesta != null && adjunts.isNotEmpty()) invalid("Media attachments cannot be combined with a poll")
        enquesta?.let(::validaEnquesta)
        val pare = respostaA?.let { tutVisible(autor, it) }
        val citat = citaDe?.let { tutVisible(autor, it) }
        if (citat != null && !citable(autor, citat)) invalid("Quoted post cannot be quoted")
        val id = nouId()
        val t = TutDeProva(
            id = id, idAutor = autor.id, creatA = creatA, text = text, avis = avis,
            sensible = sensible || avis.isNotBlank(), idioma = idioma?.ifBlank { null },
            visibilitat = visibilitat, respostaA = pare?.id, respostaAlCompte = pare?.idAutor, citaDe = citat?.id,
            adjunts = adjunts.map { it.id },
            enquesta = enquesta?.let {
                EnquestaDeProva(nouId(), it.opcions, creatA.plusSeconds(it.segons), it.multiple, it.amagaTotals)
            },
            aplicacio = aplicacio,
        )
        analitza(t)
        t.versions += VersioDeTut(t.text, t.avis, t.sensible, t.creatA, t.adjunts)
        adjunts.forEach { it.idTut = id }
        tuts[id] = t
        clauIdempotencia?.let { idempotencia[autor.id to it] = id }
        t.idsMencionats.forEach { notifica(it, "mention", autor.id, id) }
        citat?.let { notifica(it.idAutor, "quote", autor.id, id) }
        if (visibilitat in setOf("public", "unlisted") && pare == null) {
            seguidors(autor.id).filter { it.notifica }.forEach { notifica(it.de, "status", autor.id, id) }
        }
        return t
    }

    fun edita(
        autor: CompteDeProva, t: TutDeProva, text: String, avis: String, sensible: Boolean, idioma: String?,
        idsMedia: List<String>?, descripcions: Map<String, String>,
    ): TutDeProva {
        if (t.idAutor != autor.id || t.impulsDe != null) noPermes()
        val adjunts = if (idsMedia == null) t.adjunts.mapNotNull { media[it] } else adjuntsPropis(autor, idsMedia, t.adjunts)
        if (text.isBlank() && adjunts.isEmpty() && t.enquesta == null) invalid("Text can't be blank")
        validaText(text + avis)
        descripcions.forEach { (id, d) -> adjunts.firstOrNull { it.id == id }?.descripcio = d }
        val canvia = text != t.text || avis != t.avis || sensible != t.sensible || adjunts.map { it.id } != t.adjunts ||
            descripcions.isNotEmpty()
        t.adjunts.filter { it !in adjunts.map { m -> m.id } }.forEach { media.remove(it) }
        adjunts.forEach { it.idTut = t.id }
        t.text = text; t.avis = avis; t.sensible = sensible; t.adjunts = adjunts.map { it.id }
        idioma?.ifBlank { null }?.let { t.idioma = it }
        if (canvia) {
            val mencionatsAbans = t.idsMencionats.toSet()
            analitza(t)
            t.editatA = ara()
            t.versions += VersioDeTut(t.text, t.avis, t.sensible, t.editatA!!, t.adjunts)
            t.idsMencionats.filter { it !in mencionatsAbans }.forEach { notifica(it, "mention", autor.id, t.id) }
            tuts.values.filter { it.impulsDe == t.id }.forEach { notifica(it.idAutor, "update", autor.id, t.id) }
            tuts.values.filter { it.citaDe == t.id }.forEach { notifica(it.idAutor, "quoted_update", autor.id, it.id) }
        }
        return t
    }

    fun esborra(autor: CompteDeProva, t: TutDeProva) {
        if (t.idAutor != autor.id) noPermes()
        val ids = setOf(t.id) + tuts.values.filter { it.impulsDe == t.id }.map { it.id }
        ids.forEach { tuts.remove(it) }
        t.adjunts.forEach { media.remove(it) }
        notificacions.removeAll { it.idTut in ids }
        favorits.removeAll { it.sobre in ids }
        marcadors.removeAll { it.sobre in ids }
        fixats.removeAll { it.sobre in ids }
    }

    private fun adjuntsPropis(autor: CompteDeProva, ids: List<String>, jaDelTut: List<String>): List<MediaDeProva> {
        if (ids.size > MAX_ADJUNTS) invalid("Media attachments exceed the limit of $MAX_ADJUNTS")
        return ids.distinct().map { id ->
            val m = media[id]?.takeIf { it.idPropietari == autor.id } ?: invalid("Media attachment $id not found")
            if (m.idTut != null && id !in jaDelTut) invalid("Media attachment $id is already in use")
            if (m.processant) invalid("Cannot attach files that have not finished processing. Try again in a moment!")
            m
        }
    }

    private fun validaText(text: String) {
        if (llargada(text) > MAX_CARACTERS) invalid("Text character limit of $MAX_CARACTERS exceeded")
    }

    private fun validaEnquesta(e: NovaEnquesta) {
        if (e.opcions.size < 2) invalid("Poll must have at least 2 options")
        if (e.opcions.size > MAX_OPCIONS) invalid("Poll can't contain more than $MAX_OPCIONS items")
        if (e.opcions.any { it.isBlank() }) invalid("Poll options can't be blank")
        // Kotlin's length counts UTF-16 units, so an emoji outside the basic plane counts as two
        // here, whereas Mastodon counts it as one.
        if (e.opcions.any { it.length > MAX_CARACTERS_OPCIO }) invalid("Poll options can't be longer than $MAX_CARACTERS_OPCIO characters")
        if (e.opcions.map { it.trim() }.toSet().size != e.opcions.size) invalid("Poll contains duplicate items")
        if (e.segons !in MIN_EXPIRACIO..MAX_EXPIRACIO) invalid("Poll expiration is out of range")
    }

    /** Etiquetes, mencions i enllaç, a partir del text. */
    private fun analitza(t: TutDeProva) {
        t.etiquetes = ETIQUETA.findAll(t.text).map { it.groupValues[1] }.distinctBy { it.lowercase() }.toList()
        t.idsMencionats = MENCIO.findAll(t.text)
            .mapNotNull { m -> comptePerMencio(m.groupValues[1], m.groupValues[2]) }
            .map { it.id }.filter { it != t.idAutor }.distinct().toList()
        t.enllac = URL.find(t.text)?.value
    }

    fun comptePerMencio(usuari: String, domini: String): CompteDeProva? =
        if (domini.isEmpty() || domini.startsWith("localhost")) perUsuari(usuari) else perAcct("$usuari@$domini")

    // --- Interaccions ---

    fun impulsa(lector: CompteDeProva, t: TutDeProva): TutDeProva {
        val original = contingut(t)
        tuts.values.firstOrNull { it.impulsDe == original.id && it.idAutor == lector.id }?.let { return it }
        if (original.visibilitat == "direct" || original.visibilitat == "private" && original.idAutor != lector.id) noPermes()
        val impuls = TutDeProva(
            id = nouId(), idAutor = lector.id, creatA = ara(), text = "", avis = "", sensible = false, idioma = null,
            visibilitat = if (original.visibilitat == "private") "private" else "public", impulsDe = original.id,
        )
        tuts[impuls.id] = impuls
        notifica(original.idAutor, "reblog", lector.id, original.id)
        return impuls
    }

    fun desfesImpuls(lector: CompteDeProva, t: TutDeProva) {
        val original = contingut(t)
        tuts.values.filter { it.impulsDe == original.id && it.idAutor == lector.id }.map { it.id }.forEach { tuts.remove(it) }
    }

    fun marcaFavorit(lector: CompteDeProva, t: TutDeProva) {
        val o = contingut(t)
        if (favorits.none { it.idCompte == lector.id && it.sobre == o.id }) {
            favorits += Accio(nouId(), lector.id, o.id, ara())
            notifica(o.idAutor, "favourite", lector.id, o.id)
        }
    }

    fun treuFavorit(lector: CompteDeProva, t: TutDeProva) {
        favorits.removeAll { it.idCompte == lector.id && it.sobre == contingut(t).id }
    }

    fun alterna(llista: MutableList<Accio>, lector: CompteDeProva, sobre: String, posa: Boolean) {
        val hiEs = llista.any { it.idCompte == lector.id && it.sobre == sobre }
        if (posa && !hiEs) llista += Accio(nouId(), lector.id, sobre, ara())
        if (!posa) llista.removeAll { it.idCompte == lector.id && it.sobre == sobre }
    }

    fun fixa(lector: CompteDeProva, t: TutDeProva) {
        if (t.idAutor != lector.id || t.impulsDe != null) invalid("Pinned status must be one of your own")
        if (t.visibilitat !in setOf("public", "unlisted")) invalid("Private posts cannot be pinned")
        if (fixats.count { it.idCompte == lector.id } >= 5 && fixats.none { it.sobre == t.id }) invalid("You have already pinned the maximum number of posts")
        alterna(fixats, lector, t.id, true)
    }

    fun vota(lector: CompteDeProva, e: EnquestaDeProva, tries: List<Int>) {
        if (ara() >= e.expiraA) invalid("The poll has already ended")
        if (lector.id in e.vots) invalid("You have already voted on this poll")
        if (tries.isEmpty()) invalid("Choices can't be blank")
        if (tries.any { it !in e.opcions.indices }) invalid("Choice is not included in the list")
        if (!e.multiple && tries.distinct().size > 1) invalid("You can only choose one option")
        e.vots[lector.id] = tries.distinct()
    }

    fun tutDeLEnquesta(id: String): TutDeProva? = tuts.values.firstOrNull { it.enquesta?.id == id }

    // --- Notificacions ---

    fun notifica(idDestinatari: String, tipus: String, idActor: String, idTut: String? = null, idDenuncia: String? = null) {
        if (idDestinatari == idActor && !tipus.startsWith("admin.")) return
        if (bloqueja(idDestinatari, idActor)) return
        if (silenci(idDestinatari, idActor)?.notificacions == true) return
        if (tipus == "mention" && idTut != null && tuts[idTut]?.let { conversaSilenciada(idDestinatari, it) } == true) return
        notificacions += NotificacioDeProva(nouId(), idDestinatari, tipus, idActor, idTut, idDenuncia, ara())
    }

    fun notificacionsDe(id: String) = notificacions.filter { it.idDestinatari == id }.sortedByDescending { it.id.toLong() }

    // --- Etiquetes ---

    /** Usos dels darrers [dies] dies (el més recent primer): dia (epoch), usos i comptes. */
    fun historial(nom: String, dies: Int = 7): List<Triple<Long, Int, Int>> {
        val avui = ara().epochSecond / 86400 * 86400
        val amb = tuts.values.filter { t ->
            t.impulsDe == null && t.visibilitat == "public" && t.etiquetes.any { it.equals(nom, ignoreCase = true) }
        }
        return (0 until dies).map { d ->
            val dia = avui - d * 86400L
            val delDia = amb.filter { it.creatA.epochSecond in dia until dia + 86400 }
            Triple(dia, delDia.size, delDia.map { it.idAutor }.distinct().size)
        }
    }

    /** Nom amb què es va escriure l'etiqueta per primer cop. */
    fun nomDEtiqueta(nom: String): String =
        tuts.values.flatMap { it.etiquetes }.firstOrNull { it.equals(nom, ignoreCase = true) } ?: nom

    fun segueixEtiqueta(idCompte: String, nom: String) =
        etiquetesSeguides.any { it.idCompte == idCompte && it.sobre.equals(nom, ignoreCase = true) }

    fun etiquetesConegudes(): List<String> =
        (tuts.values.flatMap { it.etiquetes } + etiquetesSeguides.map { it.sobre } + etiquetesDestacades.map { it.sobre })
            .distinctBy { it.lowercase() }

    // --- Registre i testimonis ---

    fun aleatori(octets: Int = 32): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(octets).also { ALEATORI.nextBytes(it) })

    fun emetTestimoni(idCompte: String?, clientId: String?, ambits: String): TestimoniDeProva =
        TestimoniDeProva(aleatori(), clientId, idCompte, ambits, ara()).also { testimonis[it.valor] = it }

    fun creaCompte(usuari: String, nom: String, nota: String = "", creatA: Instant = ara(), domini: String? = null,
                   tancat: Boolean = false, bot: Boolean = false, admin: Boolean = false): CompteDeProva {
        // No uniqueness check on usuari, so a second local account with the same name is stored
        // and perUsuari only ever finds the first, whereas Mastodon rejects a duplicate username
        // on the same domain.
        val c = CompteDeProva(nouId(), usuari, domini, nom, nota, creatA, tancat = tancat, bot = bot, administrador = admin)
        comptes[c.id] = c
        return c
    }

    fun denuncia(autor: CompteDeProva, objectiu: CompteDeProva, idsTuts: List<String>, comentari: String,
                 reenvia: Boolean, categoria: String, idsNormes: List<String>): DenunciaDeProva {
        if (objectiu.id == autor.id) invalid("You cannot report yourself")
        if (categoria !in setOf("spam", "legal", "violation", "other")) invalid("Category is not included in the list")
        if (categoria == "violation" && (idsNormes.isEmpty() || idsNormes.any { id -> normes.none { it.first == id } }))
            invalid("Rule ids are invalid")
        if (idsTuts.any { tuts[it]?.idAutor != objectiu.id }) invalid("Statuses must belong to the reported account")
        // As with poll options, length counts UTF-16 units, so a comment with emoji outside the
        // basic plane reaches the 1000 limit sooner than in Mastodon.
        if (comentari.length > 1000) invalid("Comment is too long (maximum is 1000 characters)")
        val d = DenunciaDeProva(nouId(), autor.id, objectiu.id, idsTuts, comentari, reenvia, categoria, idsNormes, ara())
        denuncies += d
        comptes.values.filter { it.administrador && it.id != autor.id }
            .forEach { notifica(it.id, "admin.report", autor.id, idDenuncia = d.id) }
        return d
    }

    companion object {
        const val MAX_CARACTERS = 500
        const val MAX_ADJUNTS = 4
        const val CARACTERS_PER_URL = 23
        const val MAX_OPCIONS = 4
        const val MAX_CARACTERS_OPCIO = 50
        const val MIN_EXPIRACIO = 300L
        const val MAX_EXPIRACIO = 2629746L
        private val ALEATORI = SecureRandom()

        val URL = Regex("""https?://[^\s<>"]+[^\s<>".,;:!?)]""")
        val ETIQUETA = Regex("""(?<![\p{L}\p{N}_/#])#([\p{L}\p{N}_]*\p{L}[\p{L}\p{N}_]*)""")
        val MENCIO = Regex("""(?<![\p{L}\p{N}_/@])@([A-Za-z0-9_]+)(?:@([A-Za-z0-9.-]+(?::\d+)?))?""")

        /** Caràcters que compten: un enllaç en val 23, i una menció remota només la part local. */
        fun llargada(text: String): Int {
            val senseUrls = URL.replace(text, "x".repeat(CARACTERS_PER_URL))
            val senseDominis = MENCIO.replace(senseUrls) { "@" + it.groupValues[1] }
            return senseDominis.codePointCount(0, senseDominis.length)
        }
    }
}
