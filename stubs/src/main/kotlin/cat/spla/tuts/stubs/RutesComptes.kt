// Stand-in for the Mastodon-API server used by the app's tests and start command:
// accounts, relationships, tags, reports, search, trends and suggestions.
package cat.spla.tuts.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

private val NOM_DETIQUETA = Regex("""^[\p{L}\p{N}_]*\p{L}[\p{L}\p{N}_]*$""")

fun rutesDeComptes(r: Encaminador) {
    r.get("api/v1/accounts/verify_credentials") { json(v.compte(usuari(), ambFont = true)) }

    r.patch("api/v1/accounts/update_credentials") {
        val c = usuari()
        p.param("display_name")?.let {
            if (it.length > 30) invalid("Display name is too long (maximum is 30 characters)")
            c.nomVisible = it
        }
        p.param("note")?.let {
            if (it.length > 500) invalid("Note is too long (maximum is 500 characters)")
            c.nota = it
        }
        val camps = p.parametres().mapNotNull { (k, _) ->
            Regex("""fields_attributes\[(\d+)]\[(name|value)]""").matchEntire(k)?.groupValues?.get(1)?.toInt()
        }.distinct().sorted()
        if (camps.isNotEmpty()) {
            val nous = camps.map { i ->
                p.param("fields_attributes[$i][name]").orEmpty().trim() to p.param("fields_attributes[$i][value]").orEmpty().trim()
            }.filter { it.first.isNotEmpty() || it.second.isNotEmpty() }
            if (nous.size > 4) invalid("Fields are too many (maximum is 4)")
            if (nous.any { it.first.length > 255 || it.second.length > 255 }) invalid("Fields are too long (maximum is 255 characters)")
            c.camps = nous
        }
        p.booleà("locked")?.let { c.tancat = it }
        p.fitxers["avatar"]?.let { c.idAvatar = desaMedia(e, c, it, null, nomesImatge = true).also { m -> m.processant = false }.id }
        p.fitxers["header"]?.let { c.idCapcalera = desaMedia(e, c, it, null, nomesImatge = true).also { m -> m.processant = false }.id }
        json(v.compte(c, ambFont = true))
    }

    r.get("api/v1/accounts/relationships") {
        usuari()
        val ids = (p.valors("id[]") + p.valors("id")).distinct()
        json(llistaJson(ids.mapNotNull { e.comptes[it] }.map { v.relacio(it) }))
    }

    r.get("api/v1/accounts/search") {
        json(llistaJson(cercaComptes(p.param("q").orEmpty(), p.booleà("following") == true).take(limit(40, 80)).map { v.compte(it) }))
    }

    r.get("api/v1/accounts/lookup") {
        json(v.compte(p.param("acct")?.let { e.comptePerAcctLocal(it) } ?: noTrobat()))
    }

    r.get("api/v1/accounts/:id") { json(v.compte(e.compte(this["id"]))) }

    r.get("api/v1/accounts/:id/statuses") {
        tuts(e.delCompte(lector, e.compte(this["id"]), p.booleà("pinned") == true, p.booleà("exclude_replies") == true,
            p.booleà("exclude_reblogs") == true, p.booleà("only_media") == true, p.param("tagged")))
    }

    r.get("api/v1/accounts/:id/followers") {
        val c = e.compte(this["id"])
        comptes(e.seguidors(c.id).filter { !e.amagat(lector, it.de) }.sortedByDescending { it.id.toLong() }, { it.id }) { e.compte(it.de) }
    }
    r.get("api/v1/accounts/:id/following") {
        val c = e.compte(this["id"])
        comptes(e.seguits(c.id).filter { !e.amagat(lector, it.a) }.sortedByDescending { it.id.toLong() }, { it.id }) { e.compte(it.a) }
    }

    r.post("api/v1/accounts/:id/follow") {
        e.segueixCompte(usuari(), e.compte(this["id"]), p.booleà("notify"), p.booleà("reblogs"))
        json(v.relacio(e.compte(this["id"])))
    }
    r.post("api/v1/accounts/:id/unfollow") { relacioDespres { e.deixaDeSeguir(usuari().id, it.id) } }
    r.post("api/v1/accounts/:id/block") { relacioDespres { e.bloquejaCompte(usuari().id, it.id) } }
    r.post("api/v1/accounts/:id/unblock") { relacioDespres { e.desbloqueja(usuari().id, it.id) } }
    r.post("api/v1/accounts/:id/mute") { relacioDespres { e.silencia(usuari().id, it.id, p.booleà("notifications") ?: true) } }
    r.post("api/v1/accounts/:id/unmute") { relacioDespres { e.deixaDeSilenciar(usuari().id, it.id) } }

    r.get("api/v1/mutes") {
        val l = usuari()
        comptes(e.silencis.filter { it.de == l.id }.sortedByDescending { it.id.toLong() }, { it.id }) { e.compte(it.a) }
    }
    r.get("api/v1/blocks") {
        val l = usuari()
        comptes(e.bloquejos.filter { it.idCompte == l.id }.sortedByDescending { it.id.toLong() }, { it.id }) { e.compte(it.sobre) }
    }

    // Etiquetes
    r.get("api/v1/tags/:nom") { json(v.etiqueta(nomValid(this["nom"]))) }
    r.post("api/v1/tags/:nom/follow") {
        val nom = nomValid(this["nom"])
        if (!e.segueixEtiqueta(usuari().id, nom)) e.etiquetesSeguides += Accio(e.nouId(), usuari().id, e.nomDEtiqueta(nom), e.ara())
        json(v.etiqueta(nom))
    }
    r.post("api/v1/tags/:nom/unfollow") {
        val nom = nomValid(this["nom"])
        e.etiquetesSeguides.removeAll { it.idCompte == usuari().id && it.sobre.equals(nom, ignoreCase = true) }
        json(v.etiqueta(nom))
    }
    r.get("api/v1/followed_tags") {
        val l = usuari()
        paginat(e.etiquetesSeguides.filter { it.idCompte == l.id }.sortedByDescending { it.id.toLong() }, { it.id }, 100, 200) { pagina ->
            llistaJson(pagina.map { v.etiqueta(it.sobre) })
        }
    }

    r.get("api/v1/featured_tags") {
        val l = usuari()
        json(llistaJson(e.etiquetesDestacades.filter { it.idCompte == l.id }.map { destacada(it) }))
    }
    r.post("api/v1/featured_tags") {
        val l = usuari()
        val nom = p.param("name")?.removePrefix("#")?.trim().orEmpty()
        if (!NOM_DETIQUETA.matches(nom)) invalid("Tag is invalid")
        val propies = e.etiquetesDestacades.filter { it.idCompte == l.id }
        if (propies.any { it.sobre.equals(nom, ignoreCase = true) }) invalid("Tag has already been featured")
        if (propies.size >= 10) invalid("You can only feature up to 10 hashtags")
        val a = Accio(e.nouId(), l.id, e.nomDEtiqueta(nom), e.ara())
        e.etiquetesDestacades += a
        json(destacada(a))
    }
    r.delete("api/v1/featured_tags/:id") {
        val l = usuari()
        if (!e.etiquetesDestacades.removeAll { it.id == this["id"] && it.idCompte == l.id }) noTrobat()
        buit()
    }

    r.post("api/v1/reports") {
        val l = usuari()
        val objectiu = e.compte(p.param("account_id") ?: invalid("Account can't be blank"))
        val normes = p.valors("rule_ids[]")
        val categoria = p.param("category") ?: if (normes.isNotEmpty()) "violation" else "other"
        val d = e.denuncia(l, objectiu, p.valors("status_ids[]"), p.param("comment").orEmpty(), p.booleà("forward") == true,
            categoria, normes)
        json(v.denuncia(d))
    }

    // Cerca
    r.get("api/v2/search") {
        val q = p.param("q")?.trim().orEmpty()
        val tipus = p.param("type")
        val limit = limit(20, 40)
        val desplacament = p.param("offset")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        fun <T> tall(l: List<T>) = l.drop(desplacament).take(limit)
        fun vol(t: String) = tipus == null || tipus == t
        json(buildJsonObject {
            put("accounts", llistaJson(if (!vol("accounts") || q.isEmpty()) emptyList()
                else tall(cercaComptes(q, p.booleà("following") == true)).map { v.compte(it) }))
            put("statuses", llistaJson(if (!vol("statuses") || q.isEmpty()) emptyList() else tall(cercaTuts(q)).map { v.tut(it) }))
            put("hashtags", llistaJson(if (!vol("hashtags") || q.isEmpty()) emptyList() else tall(cercaEtiquetes(q)).map { v.etiqueta(it) }))
        })
    }

    // Tendències
    r.get("api/v1/trends/tags") {
        val llista = e.etiquetesConegudes().map { it to e.historial(it, 2).sumOf { d -> d.second } }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        json(llistaJson(llista.drop(desplacament()).take(limit(10, 20)).map { v.etiqueta(it) }))
    }
    // The ranking is a plain score over public posts from the last seven days, not Mastodon's
    // trend calculation: one point per favourite, two per boost, and one per reply or quote, so a
    // post with 1 favourite and 1 boost scores 3.
    r.get("api/v1/trends/statuses") {
        val des = e.ara().minusSeconds(7 * 86400)
        val llista = e.publica(lector, false, false, false).filter { it.creatA > des }
            .map { t -> t to (e.favorits.count { it.sobre == t.id } + 2 * e.tuts.values.count { it.impulsDe == t.id } +
                e.tuts.values.count { it.respostaA == t.id || it.citaDe == t.id }) }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        json(llistaJson(llista.drop(desplacament()).take(limit(20, 40)).map { v.tut(it) }))
    }
    r.get("api/v1/trends/links") {
        val perUrl = e.publica(lector, false, false, false).filter { it.enllac != null && v.targeta(it.enllac!!) != null }
            .groupBy { it.enllac!! }.entries.sortedByDescending { it.value.size }
        json(llistaJson(perUrl.drop(desplacament()).take(limit(10, 20)).map { (url, tuts) -> enllac(url, tuts) }))
    }

    // Every suggestion is labelled staff and featured, and the list is ranked only by follower
    // count, whereas Mastodon draws on several sources, such as most_followed or
    // friends_of_friends, and reports which ones applied.
    r.get("api/v2/suggestions") {
        val l = usuari()
        val llista = e.comptes.values.filter { c ->
            c.id != l.id && e.seguiment(l.id, c.id) == null && !e.amagat(l, c.id) && !e.bloqueja(l.id, c.id)
        }.sortedByDescending { e.seguidors(it.id).size }
        json(llistaJson(llista.take(limit(40, 80)).map { c ->
            buildJsonObject {
                put("source", "staff")
                putJsonArray("sources") { add(JsonPrimitive("featured")) }
                put("account", v.compte(c))
            }
        }))
    }
}

private fun Crida.desplacament() = p.param("offset")?.toIntOrNull()?.coerceAtLeast(0) ?: 0

private fun Crida.nomValid(nom: String): String = nom.removePrefix("#").takeIf { NOM_DETIQUETA.matches(it) } ?: noTrobat()

private fun Crida.relacioDespres(fes: (CompteDeProva) -> Unit): Resposta {
    val c = e.compte(this["id"])
    fes(c)
    return json(v.relacio(c))
}

private fun Crida.destacada(a: Accio) = buildJsonObject {
    val propis = e.tuts.values.filter { t -> t.idAutor == a.idCompte && t.etiquetes.any { it.equals(a.sobre, ignoreCase = true) } }
    put("id", a.id)
    put("name", a.sobre)
    put("url", "$base/@${e.compte(a.idCompte).usuari}/tagged/${a.sobre.lowercase()}")
    put("statuses_count", propis.size)
    put("last_status_at", propis.maxOfOrNull { it.creatA }?.let { data(it).substring(0, 10) })
}

private fun Crida.enllac(url: String, tuts: List<TutDeProva>) = buildJsonObject {
    val pagina = e.pagines.getValue(url.removePrefix(base).substringBefore('?').substringBefore('#'))
    put("url", url)
    put("title", pagina.titol)
    put("description", pagina.descripcio)
    put("type", "link")
    put("image", pagina.imatge?.let { base + it })
    put("author_name", pagina.autor)
    put("authors", JsonArray(if (pagina.autor.isEmpty()) emptyList() else listOf(buildJsonObject {
        put("name", pagina.autor); put("account", JsonNull)
    })))
    put("provider_name", pagina.lloc)
    putJsonArray("history") {
        val avui = e.ara().epochSecond / 86400 * 86400
        (0 until 7).forEach { d ->
            val dia = avui - d * 86400L
            val delDia = tuts.filter { it.creatA.epochSecond in dia until dia + 86400 }
            add(buildJsonObject {
                put("day", "$dia"); put("uses", "${delDia.size}"); put("accounts", "${delDia.map { it.idAutor }.distinct().size}")
            })
        }
    }
}

/** Comptes per nom d'usuari, nom visible o adreça completa (user@domini o l'URL del perfil). */
private fun Crida.cercaComptes(consulta: String, nomesSeguits: Boolean): List<CompteDeProva> {
    val q = consulta.trim().removePrefix("@")
    if (q.isEmpty()) return emptyList()
    val perUrl = Regex("^${Regex.escape(base)}/@([A-Za-z0-9_]+)/?$").find(q)?.groupValues?.get(1)?.let { e.perUsuari(it) }
    // An address containing @ is only looked up among the accounts held here through
    // comptePerAcctLocal, and a miss gives an empty list, whereas Mastodon can resolve remote
    // accounts.
    val exacte = perUrl ?: if ('@' in q) e.comptePerAcctLocal(q) else null
    val candidats = if (exacte != null) listOf(exacte) else if ('@' in q) emptyList() else e.comptes.values.filter {
        it.usuari.contains(q, ignoreCase = true) || it.nomVisible.contains(q, ignoreCase = true)
    }.sortedWith(compareByDescending<CompteDeProva> { it.usuari.equals(q, ignoreCase = true) }.thenByDescending { e.seguidors(it.id).size })
    return candidats.filter { !e.amagat(lector, it.id) && (!nomesSeguits || lector != null && e.segueix(lector.id, it.id)) }
}

/** Tuts per URL, o per text si hi ha lector: públics o propis, el més nou primer. */
private fun Crida.cercaTuts(q: String): List<TutDeProva> {
    Regex("^${Regex.escape(base)}/@[A-Za-z0-9_]+/(\\d+)$").find(q)?.let { m ->
        return listOfNotNull(e.tuts[m.groupValues[1]]?.takeIf { e.potVeure(lector, it) })
    }
    val l = lector ?: return emptyList()
    // Full-text search here is a case-insensitive substring match over the text and content
    // warning of visible posts, whereas Mastodon needs a search index for full-text search.
    return e.tuts.values.filter { t ->
        t.impulsDe == null && e.potVeure(l, t) && !e.amagat(l, t.idAutor) &&
            (t.visibilitat in setOf("public", "unlisted") || t.idAutor == l.id) &&
            (t.text.contains(q, ignoreCase = true) || t.avis.contains(q, ignoreCase = true))
    }.sortedByDescending { it.id.toLong() }
}

private fun Crida.cercaEtiquetes(q: String): List<String> {
    val nom = q.removePrefix("#")
    return e.etiquetesConegudes().filter { it.startsWith(nom, ignoreCase = true) }
        .sortedWith(compareByDescending<String> { it.equals(nom, ignoreCase = true) }.thenByDescending { e.historial(it).sumOf { d -> d.second } })
}

/** user, user@localhost:port o user@domini. */
fun Estat.comptePerAcctLocal(acct: String): CompteDeProva? {
    val net = acct.removePrefix("@")
    val usuari = net.substringBefore('@')
    val domini = net.substringAfter('@', "")
    return comptePerMencio(usuari, domini)
}
