// Stand-in for the Mastodon-API server used by the app's tests and start command:
// grouped notifications, unread count, dismiss, clear and read markers.
package cat.spla.tuts.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

fun rutesDeNotificacions(r: Encaminador) {
    // This handler ignores grouped_types[] and expand_accounts, which Mastodon's grouped
    // notifications endpoint accepts, so every notification here is grouped only by its clauDeGrup
    // key.
    r.get("api/v2/notifications") {
        val l = usuari()
        val tipus = p.valors("types[]").toSet()
        val exclosos = p.valors("exclude_types[]").toSet()
        val totes = e.notificacionsDe(l.id).filter { n ->
            (tipus.isEmpty() || n.tipus in tipus) && n.tipus !in exclosos && visible(n)
        }
        val maxId = p.param("max_id")?.toLongOrNull()
        val sinceId = p.param("since_id")?.toLongOrNull()
        val minId = p.param("min_id")?.toLongOrNull()
        val candidates = totes.filter { n ->
            val id = n.id.toLong()
            (maxId == null || id < maxId) && (sinceId == null || id > sinceId) && (minId == null || id > minId)
        }
        // Amb min_id es parteix de la més antiga; si no, de la més nova. Cada grup nou ocupa un lloc del límit.
        val limit = limit(40, 80)
        val grups = linkedMapOf<String, MutableList<NotificacioDeProva>>()
        val llegides = mutableListOf<NotificacioDeProva>()
        for (n in if (minId != null) candidates.reversed() else candidates) {
            val g = grups[n.clauDeGrup]
            if (g == null && grups.size == limit) break
            (g ?: mutableListOf<NotificacioDeProva>().also { grups[n.clauDeGrup] = it }) += n
            llegides += n
        }
        val ordenats = grups.entries.sortedByDescending { (_, membres) -> membres.maxOf { it.id.toLong() } }
        val idsComptes = linkedSetOf<String>()
        val idsTuts = linkedSetOf<String>()
        val cosGrups = ordenats.map { (clau, membres) ->
            val perOrdre = membres.sortedByDescending { it.id.toLong() }
            val mostra = perOrdre.map { it.idActor }.distinct().take(8)
            idsComptes += mostra
            perOrdre.first().idTut?.let { idsTuts += it }
            grup(clau, perOrdre, mostra)
        }
        val enllacos = mutableListOf<String>()
        if (llegides.isNotEmpty()) {
            val mesAntiga = llegides.minOf { it.id.toLong() }
            val mesNova = llegides.maxOf { it.id.toLong() }
            if (totes.any { it.id.toLong() < mesAntiga }) enllacos += "<${urlAmb("max_id", "$mesAntiga")}>; rel=\"next\""
            enllacos += "<${urlAmb("min_id", "$mesNova")}>; rel=\"prev\""
        }
        json(buildJsonObject {
            put("accounts", llistaJson(idsComptes.mapNotNull { e.comptes[it] }.map { v.compte(it) }))
            put("statuses", llistaJson(idsTuts.mapNotNull { e.tuts[it] }.map { v.tut(it) }))
            put("notification_groups", llistaJson(cosGrups))
        }, capcaleres = if (enllacos.isEmpty()) emptyList() else listOf("Link" to enllacos.joinToString(", ")))
    }

    r.post("api/v2/notifications/:clau/dismiss") {
        val l = usuari()
        if (!e.notificacions.removeAll { it.idDestinatari == l.id && it.clauDeGrup == this["clau"] }) noTrobat()
        buit()
    }

    r.get("api/v1/notifications/unread_count") {
        val l = usuari()
        val darrera = e.marcadorsDeLectura["${l.id}/notifications"]?.first?.toLongOrNull() ?: 0L
        val n = e.notificacionsDe(l.id).count { it.id.toLong() > darrera && visible(it) }
        // The count is always capped at a fixed 1000 and any limit parameter is ignored, whereas
        // Mastodon reads limit, which defaults to 100 and allows at most 1000.
        json(buildJsonObject { put("count", minOf(n, 1000)) })
    }

    r.post("api/v1/notifications/clear") {
        val l = usuari()
        e.notificacions.removeAll { it.idDestinatari == l.id }
        buit()
    }

    r.post("api/v1/markers") {
        val l = usuari()
        val desats = listOf("home", "notifications").mapNotNull { tl ->
            p.param("$tl[last_read_id]")?.let { id ->
                val clau = "${l.id}/$tl"
                e.marcadorsDeLectura[clau] = id to ((e.marcadorsDeLectura[clau]?.second ?: 0) + 1)
                tl
            }
        }
        if (desats.isEmpty()) invalid("Timeline can't be blank")
        json(marcadors(l, desats))
    }
    r.get("api/v1/markers") {
        val l = usuari()
        json(marcadors(l, p.valors("timeline[]").filter { "${l.id}/$it" in e.marcadorsDeLectura }))
    }
}

/** Les que parlen d'un tut que ja no es pot veure no surten. */
private fun Crida.visible(n: NotificacioDeProva) =
    n.idTut == null || e.tuts[n.idTut]?.let { e.potVeure(lector, it) } == true

private fun Crida.grup(clau: String, membres: List<NotificacioDeProva>, mostra: List<String>): JsonObject {
    val darrera = membres.first()
    return buildJsonObject {
        put("group_key", clau)
        put("notifications_count", membres.size)
        put("type", darrera.tipus)
        put("most_recent_notification_id", darrera.id)
        put("page_min_id", membres.last().id)
        put("page_max_id", darrera.id)
        put("latest_page_notification_at", data(darrera.creatA))
        putJsonArray("sample_account_ids") { mostra.forEach { add(JsonPrimitive(it)) } }
        darrera.idTut?.let { put("status_id", it) }
        darrera.idDenuncia?.let { id -> e.denuncies.firstOrNull { it.id == id } }?.let { put("report", v.denuncia(it)) }
    }
}

private fun Crida.marcadors(l: CompteDeProva, linies: List<String>) = buildJsonObject {
    linies.forEach { tl ->
        val (id, versio) = e.marcadorsDeLectura.getValue("${l.id}/$tl")
        putJsonObject(tl) {
            put("last_read_id", id); put("version", versio); put("updated_at", data(e.ara()))
        }
    }
}
