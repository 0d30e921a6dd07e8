package cat.spla.tuts.sistema.xarxa

import cat.spla.tuts.sistema.xarxa.models.CampDePerfil
import cat.spla.tuts.sistema.xarxa.models.ComptadorNoLlegides
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.CompteSuggerit
import cat.spla.tuts.sistema.xarxa.models.ConfiguracioInstancia
import cat.spla.tuts.sistema.xarxa.models.ContextConversa
import cat.spla.tuts.sistema.xarxa.models.EdicioDeTut
import cat.spla.tuts.sistema.xarxa.models.EnllacEnTendencia
import cat.spla.tuts.sistema.xarxa.models.Enquesta
import cat.spla.tuts.sistema.xarxa.models.Etiqueta
import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos
import cat.spla.tuts.sistema.xarxa.models.EtiquetaDestacada
import cat.spla.tuts.sistema.xarxa.models.FiltresDEtiqueta
import cat.spla.tuts.sistema.xarxa.models.FontDelTut
import cat.spla.tuts.sistema.xarxa.models.MediaAdjunt
import cat.spla.tuts.sistema.xarxa.models.PaginaDEtiquetes
import cat.spla.tuts.sistema.xarxa.models.PaginaDeComptes
import cat.spla.tuts.sistema.xarxa.models.PaginaDeTuts
import cat.spla.tuts.sistema.xarxa.models.Relacio
import cat.spla.tuts.sistema.xarxa.models.RespostaNotificacions
import cat.spla.tuts.sistema.xarxa.models.ResultatsCerca
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.Traduccio
import cat.spla.tuts.sistema.xarxa.models.Visibilitat

import java.io.InputStream

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.serializer

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Client de l'API REST de Mastodon per a una instància i un compte.
 *
 * Cada petició es construeix amb OkHttp, s'executa amb [cosDe] o [cosPaginatDe]
 * i el cos de la resposta es descodifica amb [jsonTuts].
 *
 * @property compteID el compte d'aquest client
 */
class ClientAPI(val compteID: String, private val instancia: String, private val interceptor: InterceptorAutenticacio,
                private val http: OkHttpClient) {

    companion object {
        /** Màxim nombre de tuts per pàgina. */
        const val LIMIT_MAXIM = 40

        /** Límit de notificacions per pàgina. */
        const val LIMIT_NOTIFICACIONS = 2 * LIMIT_MAXIM

        /** Límit de comptes per pàgina d'un tut. */
        const val LIMIT_COMPTES_DUN_TUT = 2 * LIMIT_MAXIM
    }


    // Línies de temps


    /**
     * Obté una pàgina de la línia de temps d'inici.
     *
     * @throws [ErrorAPI.DelServidor]
     */
    suspend fun timelineInici(limit: Int = LIMIT_MAXIM, mesAnticQue: String? = null,
                              mesNouQue: String? = null): List<Status> =
        tuts("api/v1/timelines/home", limit, mesAnticQue, mesNouQue, local = false)

    suspend fun timelineLocal(limit: Int = LIMIT_MAXIM, mesAnticQue: String? = null,
                              mesNouQue: String? = null): List<Status> =
        tuts("api/v1/timelines/public", limit, mesAnticQue, mesNouQue, local = true)

    suspend fun timelineFederada(limit: Int = LIMIT_MAXIM, mesAnticQue: String? = null,
                                 mesNouQue: String? = null): List<Status> =
        tuts("api/v1/timelines/public", limit, mesAnticQue, mesNouQue, local = false)

    // El límit s'ajusta a [LIMIT_MAXIM].
    private suspend fun tuts(cami: String, limit: Int, mesAnticQue: String?, mesNouQue: String?, local: Boolean): List<Status> {
        // toHttpUrl throws IllegalArgumentException when `instancia` does not make a well-formed
        // URL.
        val u = "https://$instancia/$cami".toHttpUrl().newBuilder()
            .addQueryParameter("limit", limit.coerceAtMost(LIMIT_MAXIM).toString())
        if (mesAnticQue != null) u.addQueryParameter("max_id", mesAnticQue)
        if (mesNouQue != null) u.addQueryParameter("min_id", mesNouQue)
        // The public timeline restricted to this instance's posts is requested with local=true.
        if (local) u.addQueryParameter("local", "true")
        val url = u.build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(Status.serializer()), cos) }
    }


    // Tuts


    // Retorna el tut de l'id donat.
    suspend fun tut(idTut: String): Status {
        val url = "https://$instancia/api/v1/statuses/$idTut"
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Status.serializer(), cos) }
    }


    // Retorna la conversa (context) del tut amb l'id donat.
    suspend fun conversa(idTut: String): ContextConversa {
        val url = "https://$instancia/api/v1/statuses/$idTut/context"
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ContextConversa.serializer(), cos) }
    }


    // Retorna el compte de l'id donat.
    suspend fun compte(idCompte: String): CompteRemot {
        val url = "https://$instancia/api/v1/accounts/$idCompte"
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(CompteRemot.serializer(), cos) }
    }

    // Cerca comptes semblants a `consulta`, fins al límit donat.
    // Si la consulta sembla una adreça sencera, es demana al servidor que la resolgui.
    suspend fun cercaComptes(consulta: String, limit: Int = 4): List<CompteRemot> {
        // The limit is not capped here and is sent as given.
        val url = "https://$instancia/api/v1/accounts/search".toHttpUrl().newBuilder()
            .addQueryParameter("q", consulta)
            .addQueryParameter("limit", limit.toString())
            .addQueryParameter("resolve", semblaAdrecaSencera(consulta).toString())
            .build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(CompteRemot.serializer()), cos) }
    }


    // Cerca general


    // Cerca comptes, etiquetes i tuts; `tipus` restringeix el tipus de resultats.
    suspend fun cerca(consulta: String, tipus: String? = null, limit: Int = 20, desplacament: Int = 0,
                      resol: Boolean = false): ResultatsCerca
    {
        val u = "https://$instancia/api/v2/search".toHttpUrl().newBuilder()
            .addQueryParameter("q", consulta).addQueryParameter("limit", limit.toString())
        if (tipus != null) u.addQueryParameter("type", tipus)
        // Offset is sent only when positive, so 0 and negative values both mean "start from the
        // beginning".
        if (desplacament > 0) u.addQueryParameter("offset", desplacament.toString())
        if (resol) u.addQueryParameter("resolve", "true")
        val url = u.build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ResultatsCerca.serializer(), cos) }
    }


    // Tendències


    suspend fun tendenciesDEtiquetes(limit: Int = 10) = tendencies<EtiquetaAmbUsos>("tags", limit)

    suspend fun tendenciesDeTuts(limit: Int = 20) = tendencies<Status>("statuses", limit)

    suspend fun tendenciesDEnllacos(limit: Int = 10) = tendencies<EnllacEnTendencia>("links", limit)

    /**
     * It must be inline and reified so that serializer<T>() can resolve the element type at each
     * call site.
     */
    private suspend inline fun <reified T> tendencies(quines: String, limit: Int): List<T> {
        val url = "https://$instancia/api/v1/trends/$quines".toHttpUrl().newBuilder()
            .addQueryParameter("limit", limit.toString()).build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(serializer<T>()), cos) }
    }


    // Suggeriments de comptes


    suspend fun suggeriments(limit: Int = 25): List<CompteSuggerit> {
        val url = "https://$instancia/api/v2/suggestions".toHttpUrl().newBuilder()
            .addQueryParameter("limit", limit.toString()).build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(CompteSuggerit.serializer()), cos) }
    }


    // Compte propi


    // Obté les dades del compte d'aquest client.
    suspend fun credencials(): CompteRemot {
        val url = "https://$instancia/api/v1/accounts/verify_credentials"
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(CompteRemot.serializer(), cos) }
    }

    // Actualitza el perfil del compte d'aquest client. S'envien sempre quatre camps;
    // els que falten van buits.
    suspend fun actualitzaPerfil(nomVisible: String, biografia: String, camps: List<CampDePerfil>,
                                 avatar: FitxerAPujar? = null, baner: FitxerAPujar? = null): CompteRemot {
        val cos = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("display_name", nomVisible)
            .addFormDataPart("note", biografia)
        // Exactly four field slots are always sent, indexed 0 to 3. With two fields, slots 2 and 3
        // go out with an empty name and value. Any fields past the fourth are dropped without
        // notice.
        repeat(4) { i ->
            val camp = camps.getOrNull(i)
            cos.addFormDataPart("fields_attributes[$i][name]", camp?.name ?: "")
            cos.addFormDataPart("fields_attributes[$i][value]", camp?.value ?: "")
        }
        if (avatar != null)
            afegeixFitxer(cos, "avatar", avatar)
        if (baner != null)
            afegeixFitxer(cos, "header", baner)
        val body = cos.build()
        val url = "https://$instancia/api/v1/accounts/update_credentials"
        val r = Request.Builder().url(url).patch(body).build()
        val cos1 = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(CompteRemot.serializer(), cos1) }
    }

    private fun afegeixFitxer(cos: MultipartBody.Builder, nom: String, fitxer: FitxerAPujar) {
        // toMediaTypeOrNull gives null for a malformed MIME string, and the part is then built
        // with a null media type instead of failing here.
        cos.addFormDataPart(nom, fitxer.nomFitxer, CosDeFluxe(fitxer.tipusMime.toMediaTypeOrNull(),
        fitxer.mida, fitxer.obreFluxe))
    }


    // Tuts d'un compte


    // Retorna una pàgina dels tuts més recents del compte donat.
    // El límit s'ajusta a [LIMIT_MAXIM]; es poden excloure respostes i impulsos.
    // Amb [incloureFixats], la primera pàgina (sense [mesAnticQue]) comença pels tuts fixats.
    suspend fun tutsDelCompte(
        idCompte: String,
        limit: Int = LIMIT_MAXIM,
        mesAnticQue: String? = null,
        senseRespostes: Boolean = false,
        senseImpulsos: Boolean = false,
        incloureFixats: Boolean = false
    ): List<Status> {
        if (incloureFixats && mesAnticQue == null) {
            val url = "https://$instancia/api/v1/accounts/$idCompte/statuses".toHttpUrl().newBuilder()
                .addQueryParameter("pinned", "true").build()
            val cos = cosDe(http, Request.Builder().url(url).get().build())
            val fixats = descodifica { jsonTuts.decodeFromString(ListSerializer(Status.serializer()), cos) }
            // A pinned tut also comes in its place in time; it is kept only at the top.
            val ids = fixats.mapTo(HashSet()) { it.id }
            return fixats + tutsDelCompte(idCompte, limit, null, senseRespostes, senseImpulsos).filter { it.id !in ids }
        }
        val u = "https://$instancia/api/v1/accounts/$idCompte/statuses".toHttpUrl().newBuilder()
            .addQueryParameter("limit", limit.coerceAtMost(LIMIT_MAXIM).toString())
        if (mesAnticQue != null) u.addQueryParameter("max_id", mesAnticQue)
        if (senseRespostes) u.addQueryParameter("exclude_replies", "true")
        if (senseImpulsos) u.addQueryParameter("exclude_reblogs", "true")
        val url = u.build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(Status.serializer()), cos) }
    }


    // Tuts amb una etiqueta


    // Retorna una pàgina de tuts amb l'etiqueta donada, amb els filtres opcionals.
    suspend fun tutsAmbEtiqueta(
        nom: String, limit: Int = LIMIT_MAXIM,
        mesAnticQue: String? = null, filtres: FiltresDEtiqueta? = null
    ): List<Status> {
        val u = "https://$instancia/api/v1/timelines/tag".toHttpUrl().newBuilder()
            .addPathSegment(senseCoixinet(nom))
            .addQueryParameter("limit", limit.coerceAtMost(LIMIT_MAXIM).toString())
        if (mesAnticQue != null) u.addQueryParameter("max_id", mesAnticQue)
        filtres?.qualsevol?.forEach { u.addQueryParameter("any[]", senseCoixinet(it)) }
        filtres?.totes?.forEach { u.addQueryParameter("all[]", senseCoixinet(it)) }
        filtres?.excloses?.forEach { u.addQueryParameter("none[]", senseCoixinet(it)) }
        if (filtres?.nomesLocal == true) u.addQueryParameter("local", "true")
        if (filtres?.nomesMitjans == true) u.addQueryParameter("only_media", "true")
        val url = u.build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(Status.serializer()), cos) }
    }


    // Etiquetes destacades


    suspend fun etiquetesDestacades(): List<EtiquetaDestacada> {
        val url = "https://$instancia/api/v1/featured_tags"
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(EtiquetaDestacada.serializer()), cos) }
    }

    suspend fun destacaEtiqueta(nom: String): EtiquetaDestacada {
        val url = "https://$instancia/api/v1/featured_tags"
        val r = Request.Builder().url(url)
            .post(FormBody.Builder().add("name", senseCoixinet(nom)).build()).build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(EtiquetaDestacada.serializer(), cos) }
    }

    suspend fun treuEtiquetaDestacada(id: String) {
        val url = "https://$instancia/api/v1/featured_tags/$id"
        val r = Request.Builder().url(url).delete().build()
        // The response body is ignored; only errors raised by cosDe reach the caller.
        cosDe(http, r)
    }


    // Etiquetes


    // Retorna la informació de l'etiqueta donada.
    suspend fun etiqueta(nom: String) = etiqueta(nom, null)
    suspend fun segueixEtiqueta(nom: String) = etiqueta(nom, "follow")
    suspend fun deixaDeSeguirEtiqueta(nom: String) = etiqueta(nom, "unfollow")

    // Sense acció és una consulta (GET); amb acció, un POST a l'acció.
    private suspend fun etiqueta(nom: String, accio: String?): Etiqueta {
        // addPathSegment percent-encodes the name, giving tags/{name} or tags/{name}/{action}.
        val url = "https://$instancia/api/v1/tags"
            .toHttpUrl().newBuilder()
            .addPathSegment(senseCoixinet(nom))
            .apply { if (accio != null) addPathSegment(accio) }
            .build()
        val r = Request.Builder().url(url).apply {
            // An OkHttp POST needs a body, so the action is sent with an empty form.
            if (accio == null) get() else post(FormBody.Builder().build())
        }.build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Etiqueta.serializer(), cos) }
    }

    /**
     * removePrefix strips a single leading "#": "#cat" becomes "cat", "##cat" becomes "#cat", and
     * "cat" stays as it is.
     */
    private fun senseCoixinet(nom: String) = nom.removePrefix("#")


    // Relacions entre comptes


    // Retorna la relació amb el compte de l'id donat, o null si no n'hi ha.
    suspend fun relacio(idCompte: String): Relacio? {
        val url = "https://$instancia/api/v1/accounts/relationships"
            .toHttpUrl()
            .newBuilder()
            .addQueryParameter("id[]", idCompte)
            .build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        // The endpoint always answers with an array, so an empty one yields null.
        return descodifica { jsonTuts.decodeFromString(ListSerializer(Relacio.serializer()), cos) }
            .firstOrNull() // En retorna un array.
    }

    // Com l'anterior, amb múltiples comptes.
    suspend fun relacions(ids: List<String>): List<Relacio> {
        // An empty list returns without any request.
        if (ids.isEmpty()) return emptyList()
        val u = "https://$instancia/api/v1/accounts/relationships".toHttpUrl().newBuilder()
        for (id in ids)
            u.addQueryParameter("id[]", id)
        val url = u.build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(Relacio.serializer()), cos) }
    }

    // Silencia el compte donat.
    suspend fun silencia(idCompte: String) = relacioDespresDe(idCompte,"mute")

    // Deixa de silenciar el compte donat.
    suspend fun deixaDeSilenciar(idCompte: String) = relacioDespresDe(idCompte,"unmute")

    // Actualitza les opcions de seguiment del compte donat; les opcions nul·les no s'envien.
    suspend fun actualitzaSeguiment(idCompte: String, notifica: Boolean? = null, impulsos: Boolean? = null): Relacio {
        // If both options are null the form is empty. The POST still goes through and returns the
        // current relation.
        val body = FormBody.Builder()
            .apply {
                if (notifica != null) add("notify", notifica.toString())
                if (impulsos != null) add("reblogs", impulsos.toString())
            }.build()
        val url = "https://$instancia/api/v1/accounts/$idCompte/follow"
        val r = Request.Builder().url(url).post(body).build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Relacio.serializer(), cos) }
    }

    // Denuncia el compte donat, opcionalment amb tuts concrets i un comentari.
    // Si es donen normes, la categoria passa a ser "violation".
    suspend fun denuncia(idCompte: String, idsDeTuts: List<String> = emptyList(), comentari: String = "",
                         reenvia: Boolean = false, categoria: String = "other", idsDeNormes: List<String > = emptyList())
    {
        val body = FormBody.Builder().add("account_id", idCompte)
            .apply {
                for (id in idsDeTuts)
                    add("status_ids[]", id)
                // A blank comment is left out entirely.
                if (comentari.isNotBlank())
                    add("comment", comentari)
                if (reenvia)
                    add("forward", "true")

                // Rule ids take priority: as soon as any are given, the category becomes
                // "violation" and the `categoria` argument is ignored.
                if (idsDeNormes.isEmpty())
                    add("category", categoria)
                else {
                    add("category", "violation")
                    for (id in idsDeNormes)
                        add("rule_ids[]", id) // Normes del servidor.
                }
            }.build()
        val url = "https://$instancia/api/v1/reports"
        val r = Request.Builder().url(url).post(body).build()
        cosDe(http, r)
    }


    // Seguidors i seguits

    // Un enllaç és de la instància si en té l'amfitrió i el port (443 si la instància no en diu cap).
    private fun HttpUrl.esDeLaInstancia(): Boolean =
        "https://$instancia".toHttpUrlOrNull()?.let { host == it.host && port == it.port } == true


    // Retorna una pàgina dels seguidors del compte donat.
    suspend fun seguidors(idCompte: String, seguent: String? = null) =
        comptesDeSeguiment("followers", idCompte, seguent)

    // Retorna una pàgina dels comptes que segueix el compte donat.
    suspend fun seguint(idCompte: String, seguent: String? = null) =
        comptesDeSeguiment("following", idCompte, seguent)

    private suspend fun comptesDeSeguiment(quins: String, idCompte: String, seguent: String?): PaginaDeComptes {
        // A next-page link is followed only when it parses as a URL and its host and port match this
        // instance. Otherwise, including when it is null, the first page is built from scratch
        // with a limit of 40. A link to another host therefore never gets fetched through this
        // client.
        val url = seguent?.toHttpUrlOrNull()?.takeIf { it.esDeLaInstancia() }
            ?: "https://$instancia/api/v1/accounts/$idCompte/$quins".toHttpUrl()
                .newBuilder()
                .addQueryParameter("limit", "40")
                .build()
        val r = Request.Builder().url(url).get().build()
        // cosPaginatDe returns both the body and the next link taken from the response.
        val paginada = cosPaginatDe(http, r)
        val comptes = descodifica { jsonTuts.decodeFromString(ListSerializer(CompteRemot.serializer()), paginada.cos) }
        // Només es retorna l'enllaç a la pàgina següent si és de la nostra instància.
        val seg = paginada.seguent?.takeIf { it.toHttpUrlOrNull()?.esDeLaInstancia() == true }
        return PaginaDeComptes(comptes, seg)
    }


    // Comptes que han marcat com a favorit o impulsat un tut


    suspend fun favoritsDelTut(idTut: String, seguent: String? = null) =
        comptesDelTut(idTut, "favourited_by", seguent)

    suspend fun impulsosDelTut(idTut: String, seguent: String? = null) =
        comptesDelTut(idTut, "reblogged_by", seguent)

    // Com [comptesDeSeguiment], per als comptes d'un tut.
     private suspend fun comptesDelTut(idTut: String, quins: String, seguent: String?): PaginaDeComptes {
        val url = seguent?.toHttpUrlOrNull()?.takeIf { it.esDeLaInstancia() }
            ?: "https://$instancia/api/v1/statuses/$idTut/$quins".toHttpUrl().newBuilder()
                .addQueryParameter("limit", "80")
                .build()
        val cos = cosPaginatDe(http, Request.Builder().url(url).get().build())
        val comptes = descodifica { jsonTuts.decodeFromString(ListSerializer(CompteRemot.serializer()), cos.cos) }
        return PaginaDeComptes(comptes, cos.seguent?.takeIf { it.toHttpUrlOrNull()?.esDeLaInstancia() == true }
        )
    }


    // Comptes silenciats i bloquejats


    suspend fun silenciats(seguent: String? = null) = comptesRestringits("mutes", seguent)

    suspend fun bloquejats(seguent: String? = null) = comptesRestringits("blocks", seguent)

    // Com [comptesDeSeguiment], per als comptes silenciats o bloquejats.
    private suspend fun comptesRestringits(quins: String, seguent: String?): PaginaDeComptes {
        // The same host check as in comptesDeSeguiment applies to both the incoming and the
        // outgoing next link.
        val url = seguent?.toHttpUrlOrNull()?.takeIf { it.esDeLaInstancia() }
            ?: "https://$instancia/api/v1/$quins".toHttpUrl().newBuilder()
                .addQueryParameter("limit", "40")
                .build()
        val cos = cosPaginatDe(http, Request.Builder().url(url).get().build())
        val comptes = descodifica { jsonTuts.decodeFromString(ListSerializer(CompteRemot.serializer()), cos.cos) }
        return PaginaDeComptes(comptes, cos.seguent?.takeIf { it.toHttpUrlOrNull()?.esDeLaInstancia() == true })
    }


    // Etiquetes seguides


    // Retorna una pàgina de les etiquetes que segueix el compte d'aquest client.
    suspend fun etiquetesSeguides(seguent: String? = null): PaginaDEtiquetes {
        // The same host check applies; the first page asks for 40 tags.
        val url = seguent?.toHttpUrlOrNull()?.takeIf { it.esDeLaInstancia() }
            ?: "https://$instancia/api/v1/followed_tags".toHttpUrl().newBuilder()
                .addQueryParameter("limit", "40")
                .build()
        val cos = cosPaginatDe(http, Request.Builder().url(url).get().build())
        val etiquetes = descodifica { jsonTuts.decodeFromString(ListSerializer(EtiquetaAmbUsos.serializer()), cos.cos) }
        return PaginaDEtiquetes(etiquetes, cos.seguent?.takeIf { it.toHttpUrlOrNull()?.esDeLaInstancia() == true })

    }


    // Bloqueig i seguiment


    // Bloqueja el compte donat.
    suspend fun bloqueja(idCompte: String) = relacioDespresDe(idCompte,"block")

    // Desbloqueja el compte donat.
    suspend fun desbloqueja(idCompte: String) = relacioDespresDe(idCompte,"unblock")

    // Segueix el compte donat.
    suspend fun segueix(idCompte: String) = relacioDespresDe(idCompte,"follow")

    // Deixa de seguir el compte donat.
    suspend fun deixaDeSeguir(idCompte: String) = relacioDespresDe(idCompte,"unfollow")


    // Fa l'acció donada sobre el compte i retorna la relació resultant.
    private suspend fun relacioDespresDe(idCompte: String, nomAccio: String): Relacio {
        // The POST carries an empty form because OkHttp requires a body. The action name becomes
        // the last path segment.
        val r = Request.Builder().url("https://$instancia/api/v1/accounts/$idCompte/$nomAccio")
            .post(FormBody.Builder().build()).build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Relacio.serializer(), cos) }
    }


    // Favorits i marcadors


    suspend fun marcaFavorit(idTut: String) = accio("favourite", idTut)

    suspend fun treuFavorit(idTut: String) = accio("unfavourite", idTut)

    // Retorna una pàgina dels tuts favorits del compte d'aquest client.
    suspend fun favorits(seguent: String? = null) = tutsPerCapcaleraLink("api/v1/favourites", seguent)

    // Retorna una pàgina dels tuts amb marcador del compte d'aquest client.
    suspend fun marcadors(seguent: String? = null) = tutsPerCapcaleraLink("api/v1/bookmarks", seguent)

    // Retorna una pàgina dels tuts que citen el tut donat.
    suspend fun cites(idTut: String, seguent: String? = null) =
        tutsPerCapcaleraLink("api/v1/statuses/$idTut/quotes", seguent)

    // Pàgina de tuts seguint l'enllaç a la pàgina següent de la capçalera Link.
    private suspend fun tutsPerCapcaleraLink(cami: String, seguent: String?): PaginaDeTuts {
        // Same host rule as the account pages: a foreign or unparsable `seguent` restarts from the
        // first page of `cami`.
        val url = seguent?.toHttpUrlOrNull()?.takeIf { it.esDeLaInstancia() }
            ?: "https://$instancia/$cami".toHttpUrl().newBuilder()
                .addQueryParameter("limit", "40")
                .build()
        val cos = cosPaginatDe(http, Request.Builder().url(url).get().build())
        val tuts = descodifica { jsonTuts.decodeFromString(ListSerializer(Status.serializer()), cos.cos) }
        return PaginaDeTuts(tuts, cos.seguent?.takeIf { it.toHttpUrlOrNull()?.esDeLaInstancia() == true })
    }

    suspend fun afegeixMarcador(idTut: String) = accio("bookmark", idTut)

    suspend fun treuMarcador(idTut: String) = accio("unbookmark", idTut)


    // Impulsos


    // Impulsa el tut donat i retorna el tut impulsat, o la resposta si no en porta cap.
    suspend fun impulsa(idTut: String): Status {
        val resposta = accio("reblog", idTut)

        // The reblog endpoint answers with a wrapper status. Its `reblog` is the post that was
        // boosted, and the wrapper itself is returned only when that field is absent.
        return resposta.reblog ?: resposta
    }

    suspend fun treuImpuls(idTut: String) = accio("unreblog", idTut)


    // Fa l'acció donada sobre el tut i retorna el tut resultant.
    private suspend fun accio(nom: String, idTut: String): Status {
        val r = Request.Builder().url("https://$instancia/api/v1/statuses/$idTut/$nom")
            .post(FormBody.Builder().build())
            .build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Status.serializer(), cos) }
    }


    // Tuts fixats


    // Fixa el tut donat al perfil.
    suspend fun fixa(idTut: String) = accio("pin", idTut)

    suspend fun desfixa(idTut: String) = accio("unpin", idTut)


    // Converses silenciades


    // Silencia la conversa del tut donat.
    suspend fun silenciaConversa(idTut: String) = accio("mute", idTut)

    // Deixa de silenciar la conversa del tut donat.
    suspend fun deixaDeSilenciarConversa(idTut: String) = accio("unmute", idTut)


    // Publicació, edició i esborrat


    // Esborra el tut donat. Un 404 (el tut ja no hi és) no es considera un error.
    suspend fun esborra(idTut: String) {
        val r = Request.Builder().url("https://$instancia/api/v1/statuses/$idTut").delete().build()
        try {
            cosDe(http, r)
        } catch (servidor: ErrorAPI.DelServidor) {
            // Only a 404 is swallowed, because the post is already gone. Every other server error
            // is rethrown, and errors that are not ErrorAPI.DelServidor pass through untouched.
            if (servidor.codi != 404) throw servidor
        }
    }


    // Tradueix el tut donat; si no es dona idioma (o és en blanc), el tria el servidor.
    suspend fun tradueix(idTut: String, idioma: String? = null): Traduccio {
        // A null or blank language sends an empty form, leaving the choice of target language to
        // the server.
        val body = FormBody.Builder().apply { idioma?.takeIf(String::isNotBlank)?.let { add("lang", it) } }.build()
        val r = Request.Builder()
            .url("https://$instancia/api/v1/statuses/$idTut/translate")
            .post(body)
            .build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Traduccio.serializer(), cos) }
    }


    // Publica un tut nou. Un avís de contingut no buit el marca com a sensible.
    suspend fun publica(
        text: String,
        clauIdempotencia: String,
        avisContingut: String? = null,
        visibilitat: Visibilitat = Visibilitat.PUBLIC,
        respostaA: String? = null,
        idsMedia: List<String> = emptyList(),
        idioma: String? = null,
        citaDe: String? = null,
        publicar: EnquestaAPublicar? = null,
    ): Status {
        val body = FormBody.Builder()
            .add("status", text)
            .add("visibility", visibilitat.clau)
            .apply {
                if (idioma != null) {
                    // A blank language is treated like null and not sent.
                    idioma.takeUnless(String::isNullOrBlank)?.let { add("language", it) }
                }
                for (id in idsMedia) {
                    add("media_ids[]", id)
                }
                // Unlike edita, a blank or null warning sends neither spoiler_text nor sensitive,
                // so the server defaults apply.
                if (avisContingut != null) {
                    avisContingut.takeUnless(String::isNullOrBlank)
                        ?.let {
                            add("spoiler_text", it)
                            add("sensitive", "true")
                        }
                }
                if (respostaA != null)
                    add("in_reply_to_id", respostaA)
                if (citaDe != null)
                    add("quoted_status_id", citaDe)
                // The poll fields are sent only when a poll is given; expiry is sent in seconds,
                // as the value's string form.
                if (publicar != null) {
                    for (el in publicar.opcions) {
                        add("poll[options][]", el)
                    }
                    add("poll[expires_in]", publicar.segonsFinsQueExpira.toString())
                    add("poll[multiple]", publicar.multiple.toString())
                    add("poll[hide_totals]", publicar.amagaTotals.toString())
                }
            }.build()
        // The server uses this key to recognise a resent request, so a retry with the same key
        // should not create a second post. Callers must reuse the key when retrying and use a
        // fresh one for each new post.
        val r = Request.Builder().url("https://$instancia/api/v1/statuses")
            .header("Idempotency-Key", clauIdempotencia)
            .post(body)
            .build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Status.serializer(), cos) }
    }


    // Enquestes


    // Vota a l'enquesta donada; [tries] són els índexs de les opcions triades.
    suspend fun vota(idEnquesta: String, tries: List<Int>): Enquesta {
        val body = FormBody.Builder()
            .apply {
                // Indices are sent as given, in order; duplicates and out-of-range values are not
                // checked here.
                for (s in tries) {
                    add("choices[]", s.toString())
                }
            }.build()
        val url = "https://$instancia/api/v1/polls/$idEnquesta/votes"
        val r = Request.Builder().url(url).post(body).build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Enquesta.serializer(), cos) }
    }

    // Retorna l'enquesta de l'id donat.
    suspend fun enquesta(idEnquesta: String): Enquesta {
        val url = "https://$instancia/api/v1/polls/$idEnquesta"
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Enquesta.serializer(), cos) }
    }


    // Retorna el text font del tut donat.
    suspend fun fontDelTut(idTut: String): FontDelTut {
        val url = "https://$instancia/api/v1/statuses/$idTut/source"
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(FontDelTut.serializer(), cos) }
    }


    // Edita el tut donat. L'avís de contingut s'envia sempre (buit si no n'hi ha)
    // i els adjunts s'envien amb la seva descripció.
    suspend fun edita(
        idTut: String,
        text: String,
        avisContingut: String? = null,
        adjunts: List<AdjuntEditat> = emptyList(),
        idioma: String? = null
    ): Status {
        val cos = FormBody.Builder()
            .add("status", text)
        if (idioma != null) {
            idioma.takeUnless(String::isNullOrBlank)?.let { cos.add("language", it) }
        }
        // Editing always sends spoiler_text and sensitive, and a blank warning counts as none. For
        // example, "  " sends spoiler_text "" and sensitive "false", so an existing warning is
        // replaced instead of kept.
        val avis = avisContingut?.takeUnless(String::isBlank)
        cos.add("spoiler_text", avis ?: "")
        cos.add("sensitive", (avis != null).toString())
        // The index k ties each media_attributes entry to its attachment. Two attachments produce
        // media_attributes[0] and [1], in the same order as media_ids[].
        adjunts.forEachIndexed { k, adjunt ->
            cos.add("media_ids[]", adjunt.id)
            cos.add("media_attributes[$k][id]", adjunt.id)
            cos.add("media_attributes[$k][description]", adjunt.textAlternatiu)
        }
        val body = cos.build()
        val url = "https://$instancia/api/v1/statuses/$idTut"
        val r = Request.Builder().url(url).put(body).build()
        val cos1 = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(Status.serializer(), cos1) }
    }

    // Retorna totes les versions del tut donat.
    suspend fun historicDelTut(idTut: String): List<EdicioDeTut> {
        val r = Request.Builder()
            .url("https://$instancia/api/v1/statuses/$idTut/history")
            .get()
            .build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ListSerializer(EdicioDeTut.serializer()), cos) } }


    // Mitjans


    // Puja un fitxer de mitjà, amb una descripció opcional.
    suspend fun pujaMedia(nomFitxer: String, tipusMime: String, mida: Long,
                          descripcio: String? = null,
                          obreFluxe: () -> InputStream
    ): MediaAdjunt {
        val cos = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", nomFitxer, CosDeFluxe(tipusMime.toMediaTypeOrNull(), mida, obreFluxe))
            .apply {
                // A blank description is not sent.
                if (descripcio != null) {
                    descripcio.takeUnless(String::isNullOrBlank)
                        ?.let { addFormDataPart("description", it) }
                }
            }.build()
        val r = Request.Builder().url("https://$instancia/api/v2/media")
            .post(cos).build()
        val cos1 = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(MediaAdjunt.serializer(), cos1) }
    }

    // Retorna l'estat del mitjà donat, o null si el servidor respon amb el codi 206.
    suspend fun estatMedia(idMedia: String): MediaAdjunt? {
        val cos = try {
            val r = Request.Builder().url("https://$instancia/api/v1/media/$idMedia").get().build()
            cosDe(http, r)
        } catch (servidor: ErrorAPI.DelServidor) {
            // A 206 from cosDe counts as "not ready yet" and gives null. Any other server error
            // propagates.
            if (servidor.codi != 206) throw servidor
            return null
        }
        // The serializer is nullable, so a body that is JSON null also decodes to null instead of
        // failing.
        return descodifica { jsonTuts.decodeFromString(MediaAdjunt.serializer().nullable, cos) }
    }

    // Actualitza la descripció del mitjà donat.
    suspend fun actualitzaDescripcio(idMedia: String, descripcio: String): MediaAdjunt {
        // This endpoint is sent as multipart, not as a URL-encoded form.
        val cos = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("description", descripcio)
            .build()
        val r = Request.Builder().url("https://$instancia/api/v1/media/$idMedia").put(cos).build()
        val cos1 = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(MediaAdjunt.serializer(), cos1) }
    }


    // Notificacions


    // Retorna una pàgina de notificacions; el límit s'ajusta a [LIMIT_NOTIFICACIONS].
    suspend fun notificacions(
        limit: Int = LIMIT_NOTIFICACIONS,
        mesAntigaQue: String? = null,
        mesNovaQue: String? = null
    ): RespostaNotificacions {
        val url = "https://$instancia/api/v2/notifications".toHttpUrl().newBuilder()
            .addQueryParameter("limit", limit.coerceAtMost(LIMIT_NOTIFICACIONS).toString())
            .apply {
                if (mesAntigaQue != null)
                    addQueryParameter("max_id", mesAntigaQue)
                if (mesNovaQue != null)
                    addQueryParameter("min_id", mesNovaQue)
            }.build()
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(RespostaNotificacions.serializer(), cos) }
    }

    suspend fun notificacionsNoLlegides(): Int {
        val r = Request.Builder().url("https://$instancia/api/v1/notifications/unread_count").get().build()
        val cos = cosDe(http, r)
        // Only `count` is kept from the response.
        val resposta = descodifica { jsonTuts.decodeFromString(ComptadorNoLlegides.serializer(), cos) }
        return resposta.count
    }

    // Marca com a llegides les notificacions fins a la donada.
    suspend fun marcaNotificacionsLlegides(idDarrera: String) {
        // The server records this id as the last read notification.
        val cos = FormBody.Builder().add("notifications[last_read_id]", idDarrera).build()
        val r = Request.Builder().url("https://$instancia/api/v1/markers").post(cos).build()
        cosDe(http, r)
    }

    // Descarta el grup de notificacions amb la clau donada.
    suspend fun descartaGrupDeNotificacions(clauDelGrup: String) {
        // addPathSegment percent-encodes the group key, giving notifications/{key}/dismiss.
        val cami = "https://$instancia/api/v2/notifications".toHttpUrl().newBuilder()
            .addPathSegment(clauDelGrup)
            .addPathSegment("dismiss")
            .build()
        cosDe(http, Request.Builder().url(cami).post(FormBody.Builder().build()).build())
    }

    // Esborra totes les notificacions del compte.
    suspend fun esborraTotesLesNotificacions() {
        val request = Request.Builder().url("https://$instancia/api/v1/notifications/clear")
            .post(FormBody.Builder().build())
            .build()
        cosDe(http, request)
    }

    suspend fun configuracio(): ConfiguracioInstancia {
        val url = "https://$instancia/api/v2/instance"
        val r = Request.Builder().url(url).get().build()
        val cos = cosDe(http, r)
        return descodifica { jsonTuts.decodeFromString(ConfiguracioInstancia.serializer(), cos) }
    }


    /**
     * Fa que l'interceptor oblidi el testimoni d'accés.
     */
    fun oblidaTestimoni() {
        interceptor.oblidaTestimoni()
    }
}
