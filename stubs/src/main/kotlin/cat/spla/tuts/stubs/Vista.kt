// Stand-in for the Mastodon-API server used by the app's tests and start command:
// the JSON shapes, as seen by one reader (the token's account, or nobody).
package cat.spla.tuts.stubs

import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

fun data(i: Instant): String = i.truncatedTo(ChronoUnit.MILLIS).toString()

fun llistaJson(elements: List<JsonElement>) = JsonArray(elements)

class Vista(private val e: Estat, val base: String, val lector: CompteDeProva?) {

    fun urlDe(c: CompteDeProva) = if (c.esLocal) "$base/@${c.usuari}" else "https://${c.domini}/@${c.usuari}"
    fun urlDe(t: TutDeProva) = "$base/@${e.compte(t.idAutor).usuari}/${t.id}"
    fun urlDeMedia(m: MediaDeProva) = "$base/media/${m.id}/${m.nomFitxer}"
    fun urlDEtiqueta(nom: String) = "$base/tags/$nom"

    fun compte(c: CompteDeProva, ambFont: Boolean = false): JsonObject = buildJsonObject {
        put("id", c.id)
        put("username", c.usuari)
        put("acct", c.acct)
        put("display_name", c.nomVisible)
        put("avatar", c.idAvatar?.let { e.media[it] }?.let(::urlDeMedia) ?: "$base/avatars/${c.id}.png")
        put("url", urlDe(c))
        put("note", html(c.nota))
        put("header", c.idCapcalera?.let { e.media[it] }?.let(::urlDeMedia) ?: "$base/headers/original/missing.png")
        put("locked", c.tancat)
        put("bot", c.bot)
        put("created_at", data(c.creatA))
        putJsonArray("fields") { c.camps.forEach { (n, v) -> add(camp(n, html(v).removePrefix("<p>").removeSuffix("</p>"))) } }
        put("suspended", false)
        put("limited", false)
        put("statuses_count", e.quantsTuts(c.id))
        put("followers_count", e.seguidors(c.id).size)
        put("following_count", e.seguits(c.id).size)
        if (ambFont) putJsonObject("source") {
            put("note", c.nota)
            putJsonArray("fields") { c.camps.forEach { (n, v) -> add(camp(n, v)) } }
        }
    }

    private fun camp(nom: String, valor: String) = buildJsonObject {
        // verified_at is always null in this stub, whereas Mastodon gives the time at which a link
        // in the field was verified through a rel="me" back-link.
        put("name", nom); put("value", valor); put("verified_at", JsonNull)
    }

    fun relacio(c: CompteDeProva): JsonObject {
        val r = e.relacio(lector?.id ?: "", c.id)
        return buildJsonObject {
            put("id", c.id)
            put("following", r.following)
            put("requested", r.requested)
            put("followed_by", r.followedBy)
            put("muting", r.muting)
            put("blocking", r.blocking)
            put("notifying", r.notifying)
            put("showing_reblogs", r.showingReblogs)
        }
    }

    fun tut(t: TutDeProva, ambCita: Boolean = true): JsonObject {
        val o = e.contingut(t)
        val autor = e.compte(t.idAutor)
        return buildJsonObject {
            put("id", t.id)
            put("uri", "$base/users/${autor.usuari}/statuses/${t.id}")
            put("url", urlDe(t))
            put("created_at", data(t.creatA))
            put("edited_at", t.editatA?.let(::data))
            put("account", compte(autor))
            put("content", html(t.text))
            put("visibility", t.visibilitat)
            put("sensitive", t.sensible)
            put("spoiler_text", t.avis)
            put("language", t.idioma)
            put("media_attachments", llistaJson(t.adjunts.mapNotNull { e.media[it] }.map(::media)))
            putJsonArray("mentions") {
                t.idsMencionats.mapNotNull { e.comptes[it] }.forEach { c ->
                    add(buildJsonObject { put("id", c.id); put("username", c.usuari); put("acct", c.acct); put("url", urlDe(c)) })
                }
            }
            putJsonArray("tags") {
                t.etiquetes.forEach { n -> add(buildJsonObject { put("name", n.lowercase()); put("url", urlDEtiqueta(n.lowercase())) }) }
            }
            put("reblog", if (t.impulsDe != null && o !== t) tut(o) else JsonNull)
            put("replies_count", e.tuts.values.count { it.respostaA == o.id })
            put("reblogs_count", e.tuts.values.count { it.impulsDe == o.id })
            put("favourites_count", e.favorits.count { it.sobre == o.id })
            put("quotes_count", e.tuts.values.count { it.citaDe == o.id })
            val l = lector?.id
            put("favourited", l != null && e.favorits.any { it.idCompte == l && it.sobre == o.id })
            put("reblogged", l != null && e.tuts.values.any { it.impulsDe == o.id && it.idAutor == l })
            put("bookmarked", l != null && e.marcadors.any { it.idCompte == l && it.sobre == o.id })
            put("muted", l != null && e.conversaSilenciada(l, o))
            if (l == t.idAutor) put("pinned", e.fixats.any { it.idCompte == l && it.sobre == t.id })
            put("in_reply_to_id", t.respostaA)
            put("in_reply_to_account_id", t.respostaAlCompte)
            t.citaDe?.let { put("quote", cita(it, ambCita)) }
            put("poll", t.enquesta?.let { enquesta(it, t) } ?: JsonNull)
            if (t.impulsDe == null) putJsonObject("quote_approval") {
                val publica = t.visibilitat in setOf("public", "unlisted")
                putJsonArray("automatic") { if (publica) add(JsonPrimitive("public")) }
                putJsonArray("manual") {}
                put("current_user", when {
                    lector == null -> "unknown"
                    e.citable(lector, t) -> "automatic"
                    else -> "denied"
                })
            }
            t.aplicacio?.let { a -> putJsonObject("application") { put("name", a); put("website", JsonNull) } }
            put("card", t.enllac?.let(::targeta) ?: JsonNull)
        }
    }

    private fun cita(id: String, completa: Boolean): JsonObject {
        val citat = e.tuts[id]
        val estat = when {
            citat == null -> "deleted"
            lector != null && (e.bloqueja(lector.id, citat.idAutor) || e.bloqueja(citat.idAutor, lector.id)) -> "blocked_account"
            !e.potVeure(lector, citat) -> "unauthorized"
            else -> "accepted"
        }
        return buildJsonObject {
            put("state", estat)
            if (estat == "accepted" && completa) put("quoted_status", tut(citat!!, ambCita = false))
            else put("quoted_status_id", citat?.id)
        }
    }

    fun targeta(url: String): JsonObject? {
        // Cards come only from URLs under base whose path, with query and fragment stripped, is
        // listed in the state's page map; Mastodon also fetches previews for outside links. The
        // type is always "link" here, while Mastodon can also report photo, video or rich cards.
        if (!url.startsWith(base)) return null
        val p = e.pagines[url.removePrefix(base).substringBefore('?').substringBefore('#')] ?: return null
        return buildJsonObject {
            put("url", url)
            put("title", p.titol)
            put("description", p.descripcio)
            put("type", "link")
            put("image", p.imatge?.let { base + it })
            put("provider_name", p.lloc)
        }
    }

    fun enquesta(p: EnquestaDeProva, t: TutDeProva): JsonObject {
        val expirada = e.ara() >= p.expiraA
        val veuTotals = !p.amagaTotals || expirada || lector?.id == t.idAutor
        return buildJsonObject {
            put("id", p.id)
            put("expires_at", data(p.expiraA))
            put("expired", expirada)
            put("multiple", p.multiple)
            put("votes_count", p.vots.values.sumOf { it.size })
            put("voters_count", if (p.multiple) JsonPrimitive(p.vots.size) else JsonNull)
            putJsonArray("options") {
                p.opcions.forEachIndexed { i, titol ->
                    add(buildJsonObject {
                        put("title", titol)
                        put("votes_count", if (veuTotals) JsonPrimitive(p.vots.values.count { i in it }) else JsonNull)
                    })
                }
            }
            val propis = lector?.let { p.vots[it.id] }
            put("voted", propis != null || lector?.id == t.idAutor)
            putJsonArray("own_votes") { propis?.forEach { add(JsonPrimitive(it)) } }
        }
    }

    fun media(m: MediaDeProva): JsonObject = buildJsonObject {
        put("id", m.id)
        put("type", m.tipus)
        put("url", if (m.processant) null else urlDeMedia(m))
        put("preview_url", if (m.tipus == "image") urlDeMedia(m) else "$base/media/${m.id}/previsualitzacio.png")
        put("description", m.descripcio)
        putJsonObject("meta") {
            if (m.amplada != null && m.alcada != null) {
                val escala = minOf(1.0, 640.0 / m.amplada)
                putJsonObject("small") {
                    put("width", (m.amplada * escala).toInt()); put("height", (m.alcada * escala).toInt())
                }
            }
            putJsonObject("original") {
                m.amplada?.let { put("width", it) }
                m.alcada?.let { put("height", it) }
                m.durada?.let { put("duration", it) }
            }
        }
    }

    fun etiqueta(nom: String, ambHistorial: Boolean = true): JsonObject {
        val n = e.nomDEtiqueta(nom)
        return buildJsonObject {
            put("name", n)
            put("url", urlDEtiqueta(n.lowercase()))
            put("following", lector != null && e.segueixEtiqueta(lector.id, n))
            if (ambHistorial) putJsonArray("history") {
                e.historial(n).forEach { (dia, usos, comptes) ->
                    add(buildJsonObject { put("day", "$dia"); put("uses", "$usos"); put("accounts", "$comptes") })
                }
            }
        }
    }

    fun denuncia(d: DenunciaDeProva): JsonObject = buildJsonObject {
        put("id", d.id)
        // action_taken is fixed at false in this stub, while Mastodon sets it to true once
        // moderators have acted on the report.
        put("action_taken", false)
        put("category", d.categoria)
        put("comment", d.comentari)
        put("forwarded", d.reenvia)
        put("created_at", data(d.creatA))
        putJsonArray("status_ids") { d.idsTuts.forEach { add(JsonPrimitive(it)) } }
        putJsonArray("rule_ids") { d.idsNormes.forEach { add(JsonPrimitive(it)) } }
        put("target_account", compte(e.compte(d.idObjectiu)))
    }

    // --- Text → HTML ---

    fun html(text: String): String {
        if (text.isBlank()) return ""
        return text.trim().split(Regex("""\n\s*\n""")).joinToString("") { p ->
            "<p>" + enriqueix(p).replace("\n", "<br />") + "</p>"
        }
    }

    private fun enriqueix(text: String): String {
        val sb = StringBuilder()
        var des = 0
        for (m in TOT.findAll(text)) {
            sb.append(escapa(text.substring(des, m.range.first)))
            val (url, etiqueta, usuari, domini) = m.destructured
            sb.append(
                when {
                    url.isNotEmpty() -> "<a href=\"${escapa(url)}\" target=\"_blank\" rel=\"nofollow noopener noreferrer\">${escapa(url)}</a>"
                    etiqueta.isNotEmpty() ->
                        "<a href=\"${urlDEtiqueta(etiqueta.lowercase())}\" class=\"mention hashtag\" rel=\"tag\">#<span>${escapa(etiqueta)}</span></a>"
                    else -> e.comptePerMencio(usuari, domini)?.let { c ->
                        "<span class=\"h-card\"><a href=\"${urlDe(c)}\" class=\"u-url mention\">@<span>${c.usuari}</span></a></span>"
                    } ?: escapa(m.value)
                },
            )
            des = m.range.last + 1
        }
        sb.append(escapa(text.substring(des)))
        return sb.toString()
    }

    companion object {
        private val TOT = Regex("(${Estat.URL.pattern})|${Estat.ETIQUETA.pattern}|${Estat.MENCIO.pattern}")

        fun escapa(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;")
    }
}
