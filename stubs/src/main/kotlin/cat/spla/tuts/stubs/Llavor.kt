// Stand-in for the Mastodon-API server used by the app's tests and start command:
// the seed state, built with the same operations the API uses.
package cat.spla.tuts.stubs

import java.time.Duration
import java.time.Instant

object Llavor {
    /** Comptes sembrats: [USUARI] és el que aprova /oauth/authorize. */
    const val USUARI = "marta"

    fun sembra(e: Estat, base: String) {
        val ara = Instant.now()
        var hora = ara.minus(Duration.ofDays(400))
        fun a(moment: Instant) { hora = moment; e.horaFixada = moment }
        fun despres(minuts: Long = 1) = a(hora.plus(Duration.ofMinutes(minuts)))

        e.pagines["/pagina"] = PaginaWeb(
            "Calçotada popular a Valls", "Tot el que cal saber de la calçotada d'enguany: horaris, salsa i on aparcar.",
            "/imatges/calcots.png", "Diari de prova", "Redacció",
        )

        a(ara.minus(Duration.ofDays(400)))
        val marta = e.creaCompte(USUARI, "Marta Puig", "Programadora i amant dels calçots. #programacio", admin = true).apply {
            correu = "marta@localhost.example"; contrasenya = "contrasenya-marta"
            camps = listOf("Web" to "$base/pagina", "Ciutat" to "Girona")
        }
        despres(); val jordi = e.creaCompte("jordi", "Jordi Vila", "Fotògraf de carrer.")
        despres(); val laia = e.creaCompte("laia", "Laia Soler", "Podcasts i música.")
        despres(); val pau = e.creaCompte("pau", "Pau Ferrer", "Compte tancat: demaneu-me per seguir-me.", tancat = true)
        despres(); val nuria = e.creaCompte("nuria", "Núria Camps", "Music lover.", domini = "altre.example").apply { idioma = "en" }
        despres(); val temps = e.creaCompte("temps", "El temps", "Previsió automàtica.", bot = true)
        despres(); val molest = e.creaCompte("molest", "Molest", "")
        despres(); val anna = e.creaCompte("anna", "Anna Roca", "Il·lustradora. Encara no la segueix ningú.")

        a(ara.minus(Duration.ofDays(30)))
        listOf(marta to jordi, marta to laia, marta to nuria, jordi to marta, laia to marta, laia to jordi, nuria to marta,
            pau to marta).forEach { (de, aQui) -> despres(); e.segueixCompte(de, aQui) }
        despres(); e.silencia(marta.id, temps.id, notificacions = true)
        despres(); e.bloquejaCompte(marta.id, molest.id)
        listOf("barcelona", "musica").forEach { despres(); e.etiquetesSeguides += Accio(e.nouId(), marta.id, it, hora) }
        despres(); e.etiquetesDestacades += Accio(e.nouId(), marta.id, "programacio", hora)

        // Tuts de farciment, per poder paginar.
        a(ara.minus(Duration.ofDays(3)))
        for (i in 1..25) { despres(10); e.publica(jordi, "Nota $i del dia #diari", aplicacio = "Web") }

        a(ara.minus(Duration.ofHours(6)))
        val foto = media(e, jordi, "image", "image/png", "platja.png", Fitxers.png(640, 480, 7), "Vista del mar des de la platja", 640, 480)
        despres(); val t1 = e.publica(jordi, "Bon dia! Avui fa sol a #Barcelona", idsMedia = listOf(foto.id), aplicacio = "Web")
        despres(); val t2 = e.publica(laia, "Quin és el vostre plat preferit?", aplicacio = "Web",
            enquesta = NovaEnquesta(listOf("Pa amb tomàquet", "Escalivada", "Calçots"), 86400, multiple = false, amagaTotals = false))
        despres(); e.vota(jordi, t2.enquesta!!, listOf(2))
        despres(); e.vota(nuria, t2.enquesta, listOf(0))
        despres(); val t3 = e.publica(marta, "Fil sobre #programacio: avui parlem de Kotlin. 1/2", aplicacio = "Web")
        despres(); val t4 = e.publica(jordi, "@marta Molt interessant!", respostaA = t3.id, aplicacio = "Web")
        despres(); e.publica(marta, "@jordi Gràcies! Continua aquí. 2/2", respostaA = t4.id, aplicacio = "Web")
        val video = media(e, nuria, "video", "video/mp4", "concert.mp4", Fitxers.mp4(), "El públic cantant", 1280, 720, 12.5)
        despres(); val t6 = e.publica(nuria, "Good morning from the concert! #musica", idioma = "en", idsMedia = listOf(video.id))
        val audio = media(e, laia, "audio", "audio/wav", "podcast.wav", Fitxers.wav(), "Sintonia del podcast", null, null, 1.0)
        despres(); e.publica(laia, "Podcast nou sobre #musica", idsMedia = listOf(audio.id), aplicacio = "Web")
        despres(); val t8 = e.publica(jordi, "Primera versio del text", aplicacio = "Web")
        despres(); e.publica(laia, "Mireu quin fil més bo!", citaDe = t3.id, aplicacio = "Web")
        despres(); e.publica(jordi, "Article interessant: $base/pagina", aplicacio = "Web")
        despres(); e.publica(marta, "Només per als seguidors", visibilitat = "private", aplicacio = "Web")
        despres(); e.publica(laia, "Hola @marta, vens dissabte a la calçotada?", aplicacio = "Web")
        despres(); e.publica(temps, "Previsió: sol i 20 graus")
        despres(); e.publica(pau, "Tut privat del Pau", visibilitat = "private")
        despres(); val brossa = e.publica(molest, "Compreu seguidors barats!")
        despres(); e.publica(anna, "Ja he vist el final de la sèrie i és molt bo", avis = "Espòiler de la sèrie", aplicacio = "Web")

        a(ara.minus(Duration.ofHours(2)))
        listOf(jordi, laia, nuria).forEach { despres(); e.marcaFavorit(it, t3) }
        despres(); e.marcaFavorit(marta, t1)
        despres(); e.alterna(e.marcadors, marta, t6.id, true)
        despres(); e.impulsa(laia, t3)
        despres(); e.impulsa(jordi, t6)
        despres(); e.fixa(marta, t3)
        despres(); e.denuncia(jordi, molest, listOf(brossa.id), "Publicitat", false, "spam", emptyList())
        a(ara.minus(Duration.ofHours(1)))
        e.edita(jordi, t8, "Primera versió del text, ja corregida", "", false, null, null, emptyMap())

        e.horaFixada = null
    }

    private fun media(
        e: Estat, c: CompteDeProva, tipus: String, mime: String, nom: String, octets: ByteArray, descripcio: String,
        amplada: Int?, alcada: Int?, durada: Double? = null,
    ) = MediaDeProva(e.nouId(), c.id, tipus, mime, nom, octets, descripcio, amplada, alcada, durada).also { e.media[it.id] = it }
}
