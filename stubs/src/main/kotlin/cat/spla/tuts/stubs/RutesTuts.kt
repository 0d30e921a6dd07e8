// Stand-in for the Mastodon-API server used by the app's tests and start command:
// statuses, timelines, polls, media and translation.
package cat.spla.tuts.stubs

import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun rutesDeTuts(r: Encaminador) {
    // Línies de temps
    r.get("api/v1/timelines/home") { tuts(e.inici(usuari())) }
    r.get("api/v1/timelines/public") {
        tuts(e.publica(lector, p.booleà("local") == true, p.booleà("remote") == true, p.booleà("only_media") == true))
    }
    r.get("api/v1/timelines/tag/:etiqueta") {
        tuts(e.ambEtiqueta(lector, this["etiqueta"], p.valors("any[]"), p.valors("all[]"), p.valors("none[]"),
            p.booleà("local") == true, p.booleà("only_media") == true))
    }

    // Publicar
    r.post("api/v1/statuses") {
        val autor = usuari()
        val opcions = p.valors("poll[options][]")
        val enquesta = if (opcions.isEmpty()) null else NovaEnquesta(
            opcions, p.param("poll[expires_in]")?.toLongOrNull() ?: invalid("Poll expiration can't be blank"),
            p.booleà("poll[multiple]") == true, p.booleà("poll[hide_totals]") == true,
        )
        val t = e.publica(
            autor, p.param("status").orEmpty(), p.param("spoiler_text").orEmpty(), p.booleà("sensitive") == true,
            p.param("visibility") ?: "public", p.param("language") ?: autor.idioma, p.param("in_reply_to_id"),
            p.param("quoted_status_id"), p.valors("media_ids[]"), enquesta,
            testimoni?.clientId?.let { e.aplicacions[it]?.nom }, p.capcaleres["Idempotency-Key"],
        )
        json(v.tut(t))
    }

    r.get("api/v1/statuses/:id") { json(v.tut(e.tutVisible(lector, this["id"]))) }

    r.put("api/v1/statuses/:id") {
        val autor = usuari()
        val t = e.tutVisible(autor, this["id"])
        val descripcions = p.parametres().mapNotNull { (k, valor) ->
            Regex("""media_attributes\[(\d+)]\[description]""").matchEntire(k)?.let { m ->
                p.param("media_attributes[${m.groupValues[1]}][id]")?.let { it to valor }
            }
        }.toMap()
        val avis = p.param("spoiler_text") ?: t.avis
        e.edita(autor, t, p.param("status") ?: t.text, avis, p.booleà("sensitive") ?: (t.sensible || avis.isNotBlank()),
            p.param("language"), p.valors("media_ids[]"), descripcions)
        json(v.tut(t))
    }

    r.delete("api/v1/statuses/:id") {
        val autor = usuari()
        val t = e.tutVisible(autor, this["id"])
        val cos = v.tut(t)
        e.esborra(autor, t)
        json(buildJsonObject {
            cos.forEach { (k, valor) -> put(k, valor) }
            put("text", t.text)
        })
    }

    r.get("api/v1/statuses/:id/context") {
        val (avantpassats, descendents) = e.context(lector, e.tutVisible(lector, this["id"]))
        json(buildJsonObject {
            put("ancestors", llistaJson(avantpassats.map { v.tut(it) }))
            put("descendants", llistaJson(descendents.map { v.tut(it) }))
        })
    }

    r.get("api/v1/statuses/:id/history") {
        val t = e.tutVisible(lector, this["id"])
        val autor = v.compte(e.compte(t.idAutor))
        json(llistaJson(t.versions.map { versio ->
            buildJsonObject {
                put("content", v.html(versio.text))
                put("spoiler_text", versio.avis)
                put("sensitive", versio.sensible)
                put("created_at", data(versio.creatA))
                put("account", autor)
                put("media_attachments", llistaJson(versio.adjunts.mapNotNull { e.media[it] }.map { v.media(it) }))
            }
        }))
    }

    r.get("api/v1/statuses/:id/source") {
        val t = e.tutVisible(usuari(), this["id"])
        if (t.idAutor != lector!!.id) noTrobat()
        json(buildJsonObject { put("id", t.id); put("text", t.text); put("spoiler_text", t.avis) })
    }

    r.get("api/v1/statuses/:id/favourited_by") {
        val t = e.contingut(e.tutVisible(lector, this["id"]))
        comptes(e.favorits.filter { it.sobre == t.id }.sortedByDescending { it.id.toLong() }, { it.id }) { e.compte(it.idCompte) }
    }
    r.get("api/v1/statuses/:id/reblogged_by") {
        val t = e.contingut(e.tutVisible(lector, this["id"]))
        comptes(e.tuts.values.filter { it.impulsDe == t.id }.sortedByDescending { it.id.toLong() }, { it.id }) { e.compte(it.idAutor) }
    }
    r.get("api/v1/statuses/:id/quotes") {
        val t = e.contingut(e.tutVisible(lector, this["id"]))
        tuts(e.tuts.values.filter { it.citaDe == t.id && e.potVeure(lector, it) && !e.amagat(lector, it.idAutor) }
            .sortedByDescending { it.id.toLong() })
    }

    // Accions sobre un tut
    r.post("api/v1/statuses/:id/favourite") { accio { e.marcaFavorit(usuari(), it) } }
    r.post("api/v1/statuses/:id/unfavourite") { accio { e.treuFavorit(usuari(), it) } }
    r.post("api/v1/statuses/:id/bookmark") { accio { e.alterna(e.marcadors, usuari(), e.contingut(it).id, true) } }
    r.post("api/v1/statuses/:id/unbookmark") { accio { e.alterna(e.marcadors, usuari(), e.contingut(it).id, false) } }
    r.post("api/v1/statuses/:id/pin") { accio { e.fixa(usuari(), it) } }
    r.post("api/v1/statuses/:id/unpin") { accio { e.alterna(e.fixats, usuari(), it.id, false) } }
    r.post("api/v1/statuses/:id/mute") { accio { e.alterna(e.conversesSilenciades, usuari(), e.arrel(e.contingut(it)).id, true) } }
    r.post("api/v1/statuses/:id/unmute") { accio { e.alterna(e.conversesSilenciades, usuari(), e.arrel(e.contingut(it)).id, false) } }
    r.post("api/v1/statuses/:id/reblog") {
        json(v.tut(e.impulsa(usuari(), e.tutVisible(lector, this["id"]))))
    }
    r.post("api/v1/statuses/:id/unreblog") {
        val t = e.tutVisible(usuari(), this["id"])
        e.desfesImpuls(lector!!, t)
        json(v.tut(e.contingut(t)))
    }

    r.post("api/v1/statuses/:id/translate") {
        val o = e.contingut(e.tutVisible(lector, this["id"]))
        if (!e.traduccioActiva) throw ErrorHttp(503, "Translation service is unavailable")
        if (o.visibilitat !in setOf("public", "unlisted")) noPermes()
        val desti = p.param("lang")?.ifBlank { null } ?: lector?.idioma ?: "en"
        val origen = o.idioma ?: Traductor.detecta(o.text)
        if (!Traductor.potTraduir(origen, desti)) noPermes()
        json(buildJsonObject {
            put("content", v.html(Traductor.tradueix(o.text, origen, desti)))
            put("spoiler_text", Traductor.tradueix(o.avis, origen, desti))
            put("detected_source_language", origen)
            // The provider is a fixed name here, and the response carries no poll or
            // media_attachments translations. Mastodon instead names its configured backend and
            // also translates poll options and media descriptions.
            put("provider", "Glossari de prova")
        })
    }

    // Favorits i marcadors: el cursor és l'id de l'acció, no el del tut.
    r.get("api/v1/favourites") { llistaDAccions(e.favorits) }
    r.get("api/v1/bookmarks") { llistaDAccions(e.marcadors) }

    // Enquestes
    r.get("api/v1/polls/:id") {
        val t = e.tutDeLEnquesta(this["id"])?.takeIf { e.potVeure(lector, it) } ?: noTrobat()
        json(v.enquesta(t.enquesta!!, t))
    }
    r.post("api/v1/polls/:id/votes") {
        val t = e.tutDeLEnquesta(this["id"])?.takeIf { e.potVeure(lector, it) } ?: noTrobat()
        e.vota(usuari(), t.enquesta!!, p.valors("choices[]").map { it.toIntOrNull() ?: invalid("Choice is not a number") })
        json(v.enquesta(t.enquesta!!, t))
    }

    // Mitjans
    val puja: Gestor = {
        val c = usuari()
        val f = p.fitxers["file"] ?: invalid("File can't be blank")
        val m = desaMedia(e, c, f, p.param("description"))
        json(v.media(m), if (m.processant) 202 else 200)
    }
    // Both versions share one handler, so v1 also answers 202 for video and audio. In Mastodon
    // only the v2 endpoint returns 202 for media that is still being processed.
    r.post("api/v2/media", puja)
    r.post("api/v1/media", puja)
    r.get("api/v1/media/:id") {
        val m = e.media[this["id"]]?.takeIf { it.idPropietari == usuari().id } ?: noTrobat()
        // Vídeo i àudio: la primera consulta encara diu 206 (processant); la següent ja 200.
        if (m.processant) {
            val cos = v.media(m)
            // Processing ends on this first query rather than after any real transcoding, and the
            // stored bytes are never converted.
            m.processant = false
            json(cos, 206)
        } else json(v.media(m))
    }
    r.put("api/v1/media/:id") {
        val m = e.media[this["id"]]?.takeIf { it.idPropietari == usuari().id } ?: noTrobat()
        p.param("description")?.let {
            if (it.length > MAX_DESCRIPCIO) invalid("Description is too long (maximum is $MAX_DESCRIPCIO characters)")
            m.descripcio = it
        }
        json(v.media(m))
    }
}

fun Crida.tuts(llista: List<TutDeProva>) = paginat(llista, { it.id }) { pagina -> llistaJson(pagina.map { v.tut(it) }) }

fun <T> Crida.comptes(llista: List<T>, cursor: (T) -> String, compte: (T) -> CompteDeProva) =
    paginat(llista, cursor, 40, 80) { pagina -> llistaJson(pagina.map { v.compte(compte(it)) }) }

private fun Crida.accio(fes: (TutDeProva) -> Unit): Resposta {
    val t = e.tutVisible(usuari(), this["id"])
    fes(t)
    return json(v.tut(t))
}

private fun Crida.llistaDAccions(llista: List<Accio>): Resposta {
    val l = usuari()
    val propies = llista.filter { it.idCompte == l.id && e.tuts[it.sobre]?.let { t -> e.potVeure(l, t) } == true }
        .sortedByDescending { it.id.toLong() }
    return paginat(propies, { it.id }) { pagina -> llistaJson(pagina.map { v.tut(e.tuts.getValue(it.sobre)) }) }
}

/** Desa un fitxer pujat; el tipus surt del MIME. Les imatges es llegeixen per saber-ne la mida. */
fun desaMedia(e: Estat, propietari: CompteDeProva, f: Fitxer, descripcio: String?, nomesImatge: Boolean = false): MediaDeProva {
    val mime = f.mime.substringBefore(';').trim().lowercase()
    val tipus = when {
        // GIFs are labelled gifv but keep their GIF bytes and MIME type, whereas Mastodon converts
        // them to MP4 video.
        mime == "image/gif" -> "gifv"
        mime.startsWith("image/") -> "image"
        mime.startsWith("video/") -> "video"
        mime.startsWith("audio/") -> "audio"
        else -> invalid("File content type is invalid")
    }
    if (nomesImatge && tipus != "image") invalid("File must be an image")
    if (f.octets.isEmpty()) invalid("File can't be blank")
    if (tipus == "image" && f.octets.size > MAX_IMATGE) invalid("File file size must be less than 16 MB")
    if (f.octets.size > MAX_VIDEO) invalid("File file size must be less than 99 MB")
    if ((descripcio?.length ?: 0) > MAX_DESCRIPCIO) invalid("Description is too long (maximum is $MAX_DESCRIPCIO characters)")
    val imatge = if (tipus == "image") runCatching { ImageIO.read(ByteArrayInputStream(f.octets)) }.getOrNull() else null
    val nom = f.nom.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "fitxer" }
    val m = MediaDeProva(e.nouId(), propietari.id, tipus, mime, nom, f.octets, descripcio?.ifBlank { null },
        imatge?.width, imatge?.height, null, processant = tipus != "image")
    e.media[m.id] = m
    return m
}
