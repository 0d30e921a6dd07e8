// Stand-in for the Mastodon-API server used by the app's tests and start command:
// web pages with OpenGraph tags, media files, avatars, and the bytes behind them.
package cat.spla.tuts.stubs

import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

fun rutesWeb(r: Encaminador) {
    r.get("media/:id/previsualitzacio.png") {
        val m = e.media[this["id"]] ?: noTrobat()
        // Every media item, whatever its type, gets a generated 320×180 PNG seeded from its id as
        // its preview, not a thumbnail made from the uploaded file as Mastodon does.
        Resposta(200, Fitxers.png(320, 180, m.id.hashCode()), "image/png")
    }
    r.get("media/:id/:nom") {
        val m = e.media[this["id"]]?.takeIf { it.nomFitxer == this["nom"] && !it.processant } ?: noTrobat()
        Resposta(200, m.octets, m.mime)
    }
    r.get("avatars/:fitxer") {
        val c = e.comptes[this["fitxer"].removeSuffix(".png")] ?: noTrobat()
        Resposta(200, Fitxers.png(96, 96, c.usuari.hashCode()), "image/png")
    }
    // Mastodon's default header image is replaced here by a generated 8×8 PNG.
    r.get("headers/original/missing.png") { Resposta(200, Fitxers.png(8, 8, 0), "image/png") }
    r.get("imatges/:fitxer") { Resposta(200, Fitxers.png(600, 315, this["fitxer"].hashCode()), "image/png") }

    // Pàgines amb metadades Open Graph (les de [Estat.pagines]).
    r.get("pagina") { paginaWeb("/pagina") }
    r.get("pagina/:nom") { paginaWeb("/pagina/${this["nom"]}") }

    r.get("@:usuari/:id") {
        val t = e.tuts[this["id"]]?.takeIf { e.potVeure(null, it) && e.compte(it.idAutor).usuari == this["usuari"] } ?: noTrobat()
        val autor = e.compte(t.idAutor)
        val imatge = t.adjunts.mapNotNull { e.media[it] }.firstOrNull { it.tipus == "image" }?.let { v.urlDeMedia(it) }
            ?: "$base/avatars/${autor.id}.png"
        html(document("${autor.nomVisible} (@${autor.acct})", t.text, imatge, v.html(t.text)))
    }
    r.get("@:usuari") {
        val c = e.perUsuari(this["usuari"]) ?: noTrobat()
        html(document("${c.nomVisible} (@${c.acct})", c.nota, "$base/avatars/${c.id}.png", v.html(c.nota)))
    }
}

private fun Crida.paginaWeb(cami: String): Resposta {
    val p = e.pagines[cami] ?: noTrobat()
    return html(document(p.titol, p.descripcio, p.imatge?.let { base + it }, "<p>${Vista.escapa(p.descripcio)}</p>", p.lloc))
}

private fun document(titol: String, descripcio: String, imatge: String?, cos: String, lloc: String = "Tuts de prova"): String {
    val esc = Vista::escapa
    return """
        |<!DOCTYPE html>
        |<html lang="ca"><head><meta charset="utf-8">
        |<title>${esc(titol)}</title>
        |<meta property="og:title" content="${esc(titol)}">
        |<meta property="og:description" content="${esc(descripcio)}">
        |${imatge?.let { "<meta property=\"og:image\" content=\"${esc(it)}\">" } ?: ""}
        |<meta property="og:site_name" content="${esc(lloc)}">
        |<meta name="description" content="${esc(descripcio)}">
        |</head><body><h1>${esc(titol)}</h1>$cos</body></html>
        |""".trimMargin()
}

/** Fitxers generats: imatges PNG, un WAV curt i uns octets amb capçalera MP4. */
object Fitxers {
    init {
        System.setProperty("java.awt.headless", "true")
    }

    private val cache = hashMapOf<Triple<Int, Int, Int>, ByteArray>()

    fun png(amplada: Int, alcada: Int, llavor: Int): ByteArray = synchronized(cache) {
        cache.getOrPut(Triple(amplada, alcada, llavor)) {
            val img = BufferedImage(amplada, alcada, BufferedImage.TYPE_INT_RGB)
            val g = img.createGraphics()
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            val to = ((llavor ushr 8) and 0xFFFF) / 65535f
            for (y in 0 until alcada) {
                g.color = Color.getHSBColor(to, 0.55f, 0.55f + 0.4f * y / alcada)
                g.drawLine(0, y, amplada, y)
            }
            g.color = Color.getHSBColor((to + 0.5f) % 1f, 0.7f, 0.95f)
            val d = minOf(amplada, alcada) / 2
            g.fillOval(amplada / 2 - d / 2, alcada / 2 - d / 2, d, d)
            g.dispose()
            ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }
    }

    /** Un segon de La (440 Hz), 8 kHz, 16 bits, mono. */
    fun wav(segons: Int = 1): ByteArray {
        val mostres = 8000 * segons
        val b = ByteBuffer.allocate(44 + mostres * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + mostres * 2).put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        b.put("data".toByteArray()).putInt(mostres * 2)
        for (i in 0 until mostres) b.putShort((sin(2 * PI * 440 * i / 8000) * 8000).toInt().toShort())
        return b.array()
    }

    /** Octets d'un MP4 buit (només la capsa ftyp i una mdat buida): n'hi ha prou per servir-lo. */
    fun mp4(): ByteArray {
        val b = ByteBuffer.allocate(32 + 8).order(ByteOrder.BIG_ENDIAN)
        b.putInt(32).put("ftyp".toByteArray()).put("isom".toByteArray()).putInt(0x200)
        listOf("isom", "iso2", "mp41", "avc1").forEach { b.put(it.toByteArray()) }
        b.putInt(8).put("mdat".toByteArray())
        return b.array()
    }
}
