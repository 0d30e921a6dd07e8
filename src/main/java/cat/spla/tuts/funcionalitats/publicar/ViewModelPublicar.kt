package cat.spla.tuts.funcionalitats.publicar

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.dades.GestorCache
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.preferencies.GestorPreferencies
import cat.spla.tuts.sistema.xarxa.AdjuntEditat
import cat.spla.tuts.sistema.xarxa.ClientAPI
import cat.spla.tuts.sistema.xarxa.EnquestaAPublicar
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.GestorConfiguracions
import cat.spla.tuts.sistema.xarxa.LectorDOpenGraph
import cat.spla.tuts.sistema.xarxa.models.ConfiguracioInstancia
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.Visibilitat
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

// Gestiona la puja d'adjunts, les mencions amb autocompletat, la
// vista prèvia d'enllaços i el mode edició
class ViewModelPublicar @AssistedInject constructor(
    @Assisted private val compte: Compte,
    @Assisted private val obert: Compositor,
    fabricaClients: FabricaClientsAPI,
    private val configuracions: GestorConfiguracions,
    private val preferencies: GestorPreferencies,
    private val cache: GestorCache,
    private val bus: BusEsdeveniments,
    private val lectorDEnllacos: LectorDOpenGraph,
    @ApplicationContext internal val context: Context
) : ViewModel() {

    @AssistedFactory
    interface Fabrica {
        fun crea(
            compte: Compte,
            obert: Compositor
        ): ViewModelPublicar
    }

    internal val client: ClientAPI = fabricaClients.per(compte)

    private val gravador = GravadorDeVeu(context)
    private var cronometre: Job? = null

    /**
     * obert is a single variant, so at most one of these two is not null.
     */
    private val respostaA: Status? = (obert as? Compositor.Resposta)?.tut
    private val editant: Status? = (obert as? Compositor.Edicio)?.tut

    internal val estatIntern = MutableStateFlow(estatInicial())

    // La UI llegeix aquest únic objecte d'estat
    val estat: StateFlow<EstatPublicar> = estatIntern.asStateFlow()

    // La clau d'idempotència es manté mentre es reintenta el mateix
    // tut i es renova en reiniciar el compositor
    private var clauIdempotencia = UUID.randomUUID().toString()

    init {
        recuperaIdioma()
        if (editant != null) {
            // S'omple el camp amb el text font del tut
            carregaLaFont(editant.id)
        }
        // Els límits reals del servidor es carreguen en segon pla i
        // substitueixen els per defecte només si arriben
        viewModelScope.launch {
            try {
                val configuracio = configuracions.de(compte)
                // The copy starts from the state current when the limits arrive, so anything typed
                // meanwhile is kept.
                estatIntern.value = estatIntern.value.copy(
                    limits = configuracio.configuration.statuses,
                    limitsMedia = configuracio.configuration.mediaAttachments,
                    limitsEnquesta = configuracio.configuration.polls
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the general catch below cannot swallow it and keep a
                // cancelled coroutine running.
                throw e
            } catch (e: Exception) {
                // Es manté el valor per defecte en silenci
            }
        }
    }

    /**
     * This set is declared after init, so it only exists once init has run. Nothing reached from
     * init may read it, and analitzaEnllac is the function here that does.
     */
    private val enllacosDescartats = mutableSetOf<String>()

    // El compositor obert per mencionar algú arriba amb la mencio ja
    // escrita
    private fun estatInicial(): EstatPublicar = when (obert) {
        is Compositor.TutNou -> EstatPublicar()
        is Compositor.Mencio -> EstatPublicar(text = obert.text)
        is Compositor.Resposta -> EstatPublicar(
            text = textInicialDeResposta(obert.tut, compte),
            visibilitat = Visibilitat.desDeClau(obert.tut.visibility)
        )
        is Compositor.Cita -> EstatPublicar(tutCitat = obert.tut)
        is Compositor.Edicio -> EstatPublicar(
            avisContingut = obert.tut.avisContingut.ifBlank { null },
            visibilitat = Visibilitat.desDeClau(obert.tut.visibility),
            idioma = obert.tut.language ?: IDIOMA_PER_DEFECTE,
            // Els adjunts existents es mostren en previsualització
            // (idRemot facilita mantenir-los intactes en desar-ho)
            adjunt = adjuntsExistents(obert.tut),
            carregant = true
        )
    }

    private fun adjuntsExistents(tut: Status): ContingutAdjunt {
        // If any attachment is audio, only that audio is shown and any other attachments are left
        // out.
        val audio = tut.adjunts.firstOrNull { it.esAudio }
        return if (audio != null) {
            ContingutAdjunt.Audio(
                AudioAdjunt(
                    idLocal = audio.id,
                    uri = audio.url.orEmpty(),
                    nom = context.getString(R.string.publicar_audio_sense_nom),
                    tipusMime = "",
                    duradaMs = ((audio.durada ?: 0.0) * 1000).toLong(),
                    idRemot = audio.id
                )
            )
        } else {
            val imatges = tut.adjunts.map { adjunt ->
                ImatgeAdjunta(
                    idLocal = adjunt.id,
                    uri = adjunt.urlPrevisualitzacio
                        ?: adjunt.url.orEmpty(),
                    idRemot = adjunt.id,
                    textAlternatiu = adjunt.description.orEmpty()
                )
            }
            if (imatges.isEmpty()) ContingutAdjunt.Cap
            else ContingutAdjunt.Imatges(imatges)
        }
    }

    // Torna a l'estat inicial conservant els límits del servidor i
    // amb una clau d'idempotència nova
    fun reinicia() {
        // The current state is read before estatInicial replaces it, because estatInicial carries
        // only the default limits.
        val anterior = estatIntern.value
        estatIntern.value = estatInicial().copy(
            limits = anterior.limits,
            limitsMedia = anterior.limitsMedia,
            limitsEnquesta = anterior.limitsEnquesta
        )
        clauIdempotencia = UUID.randomUUID().toString()
        // In edit mode estatInicial leaves the text empty, so the source is fetched again.
        if (editant != null) carregaLaFont(editant.id)
    }

    private fun carregaLaFont(idTut: String) {
        viewModelScope.launch {
            try {
                val tut = client.fontDelTut(idTut)
                // carregant is true only from opening in edit mode until the source arrives or
                // fails. Both paths clear it.
                estatIntern.value = estatIntern.value.copy(
                    text = tut.text,
                    avisContingut = tut.avisContingut.ifBlank { null },
                    carregant = false
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Si no es pot recuperar el font, s'avisa amb un error
                estatIntern.value = estatIntern.value.copy(
                    error = context.getString(R.string.publicar_edita_sense_original),
                    carregant = false
                )
            }
        }
    }

    fun canviaText(text: String) {
        estatIntern.value = estatIntern.value.copy(
            text = text,
            // En reescriure s'esborra l'avís del darrer error
            error = null,
        )
        analitzaEnllac(text)
    }

    // La primera URL del text, amb una espera mentre s'escriu abans
    // de consultar-la: en canviar-la es recalcula, i en treure-la
    // es descarta la vista prèvia
    private var enllacMirat: String? = null
    private var lecturaDeLEnllac: Job? = null

    private fun analitzaEnllac(text: String) {
        val url = primeraURLDelText(text)
        if (url == null || url in enllacosDescartats) {
            // A pending fetch is cancelled so it cannot bring back a preview for a link that is
            // gone.
            lecturaDeLEnllac?.cancel()
            enllacMirat = null
            if (estatIntern.value.previsualitzacio != null ||
                estatIntern.value.carregantPrevisualitzacio
            ) {
                estatIntern.value = estatIntern.value.copy(
                    previsualitzacio = null, carregantPrevisualitzacio = false
                )
            }
            return
        }
        // The same link is fetched only once per appearance. Typing elsewhere in the text does not
        // restart the wait or the fetch.
        if (url == enllacMirat) return
        enllacMirat = url
        lecturaDeLEnllac?.cancel()
        lecturaDeLEnllac = viewModelScope.launch {
            // The loading flag is set before the wait, so the UI shows it while typing.
            estatIntern.value = estatIntern.value.copy(
                previsualitzacio = null, carregantPrevisualitzacio = true
            )
            delay(ESPERA_DE_PREVISUALITZACIO)
            val previsualitzacio = lectorDEnllacos.previsualitza(url)
            // Si mentrestant el text ha canviat d'enllaç, aquest
            // resultat ja no toca
            if (primeraURLDelText(estatIntern.value.text) != url) return@launch
            estatIntern.value = estatIntern.value.copy(
                previsualitzacio = previsualitzacio,
                carregantPrevisualitzacio = false
            )
        }
    }

    // La descarta i no es torna a buscar el mateix enllaç del text
    // en reescriure'l
    fun descartaPrevisualitzacio() {
        lecturaDeLEnllac?.cancel()
        // The preview's own URL and the first URL of the text may differ, so both are recorded.
        // That keeps either one from starting a new preview.
        estatIntern.value.previsualitzacio?.let { enllacosDescartats += it.url }
        primeraURLDelText(estatIntern.value.text)?.let { enllacosDescartats += it }
        enllacMirat = null
        estatIntern.value = estatIntern.value.copy(
            previsualitzacio = null, carregantPrevisualitzacio = false
        )
    }

    private var cercaDeMencions: Job? = null

    // Es crida amb la mencio en curs o amb null quan ja no n'hi ha.
    // La consulta espera un instant perquè no es dispari en cada
    // tecla
    fun cercaMencions(consulta: String?) {
        // The previous search is cancelled so only the latest query can fill the suggestions.
        cercaDeMencions?.cancel()
        if (consulta == null) {
            if (estatIntern.value.suggerimentsDeMencio.isNotEmpty()) {
                estatIntern.value = estatIntern.value.copy(suggerimentsDeMencio = emptyList())
            }
            return
        }
        cercaDeMencions = viewModelScope.launch {
            try {
                // Each keystroke cancels the wait, so the query runs only after 300 ms without
                // typing.
                delay(ESPERA_DE_SUGGERIMENTS)
                val comptes = client.cercaComptes(consulta)
                estatIntern.value = estatIntern.value.copy(suggerimentsDeMencio = comptes)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Una cerca fallida buida els suggeriments en silenci
                estatIntern.value = estatIntern.value.copy(suggerimentsDeMencio = emptyList())
            }
        }
    }

    // Es descarta la cerca en curs i els suggeriments en deixar la
    // mencio
    fun oblidaSuggeriments() {
        cercaDeMencions?.cancel()
        if (estatIntern.value.suggerimentsDeMencio.isNotEmpty()) {
            estatIntern.value = estatIntern.value.copy(suggerimentsDeMencio = emptyList())
        }
    }

    // El text de l'avís de contingut
    fun canviaAvisContingut(avis: String) {
        estatIntern.value = estatIntern.value.copy(avisContingut = avis)
    }

    // Activa l'avís encara que segueixi en blanc fins a escriure'l,
    // o el treu
    fun alternaAvisContingut() {
        val estat = estatIntern.value
        estatIntern.value = estat.copy(
            avisContingut = if (estat.teAvisContingut) null else ""
        )
    }

    fun canviaVisibilitat(visibilitat: Visibilitat) {
        // En edició la visibilitat s'hereta del tut i no es pot
        // canviar
        if (editant != null) return
        estatIntern.value = estatIntern.value.copy(visibilitat = visibilitat)
    }

    // L'idioma triat es recorda a les preferències. En edició no es
    // desa
    fun canviaIdioma(idioma: String) {
        estatIntern.value = estatIntern.value.copy(idioma = idioma)
        if (editant == null) {
            viewModelScope.launch { preferencies.fixaIdiomaDeTut(idioma) }
        }
    }

    private fun recuperaIdioma() {
        // In edit mode the tut's own language is kept.
        if (editant != null) return
        viewModelScope.launch {
            // If no language was saved, the default stays.
            val desat = preferencies.idiomaDeTut.first() ?: return@launch
            estatIntern.value = estatIntern.value.copy(idioma = desat)
        }
    }

    fun afegeixImatges(uris: List<String>) {
        val estat = estatIntern.value
        val existents = estat.imatges
        // With a limit of 4, 3 images already attached and 5 URIs chosen, only the first URI is
        // added. The rest are dropped without notice.
        val disponibles = estat.limits.maxAdjunts - existents.size
        if (disponibles <= 0) return
        val noves = uris.take(disponibles).map { uri ->
            ImatgeAdjunta(
                idLocal = UUID.randomUUID().toString(),
                uri = uri,
                pujant = true
            )
        }
        // The images are placed in the state before their uploads start, so each upload finds its
        // image by idLocal.
        estatIntern.value = estat.copy(adjunt = ContingutAdjunt.Imatges(existents + noves))
        noves.forEach { puja(it) }
    }

    private fun puja(imatge: ImatgeAdjunta) {
        viewModelScope.launch { executaPujaImatge(imatge) }
    }

    fun treuImatge(idLocal: String) {
        val restants = estatIntern.value.imatges.filterNot { it.idLocal == idLocal }
        estatIntern.value = estatIntern.value.copy(
            adjunt = if (restants.isEmpty()) ContingutAdjunt.Cap
                        else ContingutAdjunt.Imatges(restants)
        )
    }

    // Obre o tanca el formulari de l'enquesta. En obrir-lo hi ha dues
    // opcions buides i la duració per defecte (un dia, ajustat als
    // límits del servidor)
    fun alternaEnquesta() {
        val estat = estatIntern.value
        estatIntern.value = if (estat.enquesta == null) {
            // The default duration is 86400 s, one day, clamped to the server limits. With a
            // maximum of 3600 s it becomes 3600. coerceIn throws if the minimum is above the
            // maximum.
            estat.copy(
                enquesta = EnquestaEnCurs(
                    opcions = listOf(OpcioEnCurs(), OpcioEnCurs()),
                    segons = duradaPerDefecte(estat.limitsEnquesta)
                )
            )
        } else {
            estat.copy(enquesta = null)
        }
    }

    fun canviaOpcioDEnquesta(id: String, text: String) {
        val enquesta = estatIntern.value.enquesta ?: return
        val maxCaracters = estatIntern.value.limitsEnquesta.maxCaractersPerOpcio
        canviaEnquesta {
            enquesta.copy(opcions = enquesta.opcions.map { opcio ->
                if (opcio.id == id) {
                    // Option text is cut to the server's per-option limit.
                    opcio.copy(text = text.take(maxCaracters))
                } else {
                    opcio
                }
            })
        }
    }

    fun afegeixOpcioDEnquesta() {
        val enquesta = estatIntern.value.enquesta ?: return
        if (enquesta.opcions.size >= estatIntern.value.limitsEnquesta.maxOpcions) return
        canviaEnquesta { enquesta.copy(opcions = enquesta.opcions + OpcioEnCurs()) }
    }

    // No se'n pot tenir menys de dues
    fun treuOpcioDEnquesta(id: String) {
        val enquesta = estatIntern.value.enquesta ?: return
        // A poll always keeps at least two options.
        if (enquesta.opcions.size <= 2) return
        canviaEnquesta { enquesta.copy(opcions = enquesta.opcions.filterNot { o -> o.id == id }) }
    }

    fun canviaDuracioDEnquesta(segons: Int) {
        canviaEnquesta { it.copy(segons = segons) }
    }

    // Commuta entre triar-ne una o vàries
    fun alternaEnquestaMultiple() {
        canviaEnquesta { it.copy(multiple = !it.multiple) }
    }

    // Aplica el canvi a la darrera versió de l'enquesta
    private fun canviaEnquesta(bloc: (EnquestaEnCurs) -> EnquestaEnCurs) {
        val estat = estatIntern.value
        val enquesta = estat.enquesta ?: return
        estatIntern.value = estat.copy(enquesta = bloc(enquesta))
    }

    // Per defecte, un dia, ajustat a l'expiració mínima i màxima del
    // servidor
    private fun duradaPerDefecte(limits: ConfiguracioInstancia.Polls): Int =
        UN_DIA.coerceIn(
            limits.expiracioMinima, limits.expiracioMaxima
        )

    // Adjunta un fitxer d'àudio elegit i en llegeix les metadades
    fun afegeixAudio(uri: String) {
        val dades = dadesDeLAudio(Uri.parse(uri))
        posaAudio(
            AudioAdjunt(
                idLocal = UUID.randomUUID().toString(),
                uri = uri,
                nom = dades.nom ?: context.getString(R.string.publicar_audio_sense_nom),
                nomDeFitxer = dades.nom,
                tipusMime = dades.tipusMime,
                duradaMs = dades.duradaMs,
                pujant = true
            )
        )
    }

    fun iniciaGravacio(): Boolean {
        // A null from comenca means the recording did not start. An error is shown and false is
        // returned.
        gravador.comenca() ?: run {
            estatIntern.value = estatIntern.value.copy(
                error = context.getString(R.string.publicar_gravacio_error)
            )
            return false
        }
        estatIntern.value = estatIntern.value.copy(gravant = true, msGravats = 0L, error = null)
        // A previous timer is stopped so two never update msGravats at once.
        cronometre?.cancel()
        cronometre = viewModelScope.launch {
            // Elapsed time is measured from the start rather than by adding up ticks, so late
            // delays do not accumulate error.
            val inici = System.currentTimeMillis()
            while (isActive) {
                delay(INTERVAL_DEL_CRONOMETRE)
                estatIntern.value = estatIntern.value.copy(
                    msGravats = System.currentTimeMillis() - inici
                )
            }
        }
        return true
    }

    fun aturaGravacio() {
        cronometre?.cancel()
        cronometre = null
        // The duration is read before line 460 resets it. It is the last tick, so it can be up to
        // one interval short.
        val durada = estatIntern.value.msGravats
        val fitxer = gravador.atura()
        estatIntern.value = estatIntern.value.copy(gravant = false, msGravats = 0L)
        // If the recorder gives no file, the recording is dropped; the state is already reset.
        fitxer ?: return
        posaAudio(
            AudioAdjunt(
                idLocal = UUID.randomUUID().toString(),
                uri = Uri.fromFile(fitxer).toString(),
                nom = context.getString(R.string.publicar_audio_gravat),
                // El gravador de veu escriu OGG
                tipusMime = TIPUS_DEL_GRAVAT,
                duradaMs = durada,
                pujant = true,
                gravat = true
            )
        )
    }

    fun treuAudio() {
        estatIntern.value.audio?.let { audio ->
            // Només s'esborren els fitxers de gravació pròpia
            if (audio.gravat) runCatching { Uri.parse(audio.uri).path?.let(::File)?.delete() }
        }
        estatIntern.value = estatIntern.value.copy(adjunt = ContingutAdjunt.Cap)
    }

    private fun posaAudio(audio: AudioAdjunt) {
        // The audio is placed in the state before its upload starts, so canviaAudio finds it.
        estatIntern.value = estatIntern.value.copy(adjunt = ContingutAdjunt.Audio(audio))
        pujaAudio(audio)
    }

    private fun pujaAudio(audio: AudioAdjunt) {
        viewModelScope.launch { executaPujaAudio(audio) }
    }

    // Aplica el canvi a la versió actual de l'adjunt d'àudio
    internal fun canviaAudio(bloc: (AudioAdjunt) -> AudioAdjunt) {
        // If the audio was removed while its upload ran, the change is ignored.
        val audio = estatIntern.value.audio ?: return
        estatIntern.value = estatIntern.value.copy(
            adjunt = ContingutAdjunt.Audio(bloc(audio))
        )
    }

    // El nom és el que mostra el proveïdor de continguts; el tipus,
    // el que declara (o audio/mpeg si no en declara cap); la durada
    // es llegeix de les metadades del fitxer
    private fun dadesDeLAudio(uri: Uri): DadesDAudio {
        val resolver = context.contentResolver
        // If the query fails or returns no row, the name stays null and the caller uses the
        // generic name.
        val nom = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
        }.getOrNull()
        val tipusMime = resolver.getType(uri) ?: TIPUS_PER_DEFECTE
        val duradaMs = runCatching {
            // The duration is read in milliseconds. If it is missing or unreadable, it becomes 0.
            MediaMetadataRetriever().use { retriever ->
                retriever.setDataSource(context, uri)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLong()
            }
        }.getOrNull()
        return DadesDAudio(nom, tipusMime, duradaMs ?: 0L)
    }

    private data class DadesDAudio(
        val nom: String?,
        val tipusMime: String,
        val duradaMs: Long
    )

    override fun onCleared() {
        super.onCleared()
        // Una gravació en curs no ha de continuar en sortir del
        // compositor
        cronometre?.cancel()
        /**
         * The recorder is told to cancel so no recording outlives the composer.
         */
        gravador.cancella()
    }

    // El text alternatiu es desa a l'estat i, fora d'edició, s'envia
    // al servidor si la imatge ja té id remot. En edició s'envia en
    // desar el tut
    fun canviaTextAlternatiu(idLocal: String, text: String) {
        canviaImatge(idLocal) { it.copy(textAlternatiu = text) }
        if (editant != null) return
        val adjunta = estatIntern.value.imatges.find { it.idLocal == idLocal } ?: return
        // An image that has no remote id yet sends nothing here.
        val idRemot = adjunta.idRemot ?: return
        viewModelScope.launch {
            try {
                client.actualitzaDescripcio(idRemot, text)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The text stays in the state; only the image is marked with an error.
                canviaImatge(idLocal) {
                    it.copy(error = context.getString(R.string.publicar_alt_no_desat))
                }
            }
        }
    }

    // Aplica el canvi a la darrera versió de la imatge. Si no hi ha
    // imatges, no es canvia res
    internal fun canviaImatge(idLocal: String, bloc: (ImatgeAdjunta) -> ImatgeAdjunta) {
        val estat = estatIntern.value
        val imatges = estat.imatges.map {
            if (it.idLocal == idLocal) bloc(it) else it
        }
        // When the state holds no images, nothing is written. For example, an upload may finish
        // after its image was removed. This keeps a late change from replacing audio or empty
        // content with an empty image list.
        if (imatges.isEmpty()) return
        estatIntern.value = estat.copy(adjunt = ContingutAdjunt.Imatges(imatges))
    }

    fun publica() {
        val estat = estatIntern.value
        if (!estat.esPotPublicar) return
        viewModelScope.launch {
            // The request uses the state captured when publica was called.
            estatIntern.value = estat.copy(publicant = true, error = null)
            try {
                if (editant != null) {
                    desaLEdicio(editant.id, estat)
                } else {
                    publicaNou(estat)
                }
                // publicat is set only after the request succeeds. On failure publicant is cleared
                // and the key stays the same.
                estatIntern.value = estatIntern.value.copy(publicant = false, publicat = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Es mostra el missatge de l'error o, si no en té, un
                // de genèric
                estatIntern.value = estatIntern.value.copy(
                    publicant = false,
                    error = e.message ?: context.getString(R.string.publicar_error)
                )
            }
        }
    }

    private suspend fun publicaNou(actual: EstatPublicar) {
        val tut = client.publica(
            text = actual.text,
            clauIdempotencia = clauIdempotencia,
            avisContingut = actual.avisContingut,
            visibilitat = actual.visibilitat,
            respostaA = respostaA?.id,
            idsMedia = actual.idsDelsAdjunts,
            idioma = actual.idioma,
            citaDe = actual.tutCitat?.id,
            publicar = actual.enquesta?.let {
                EnquestaAPublicar(
                    opcions = it.opcionsPlenes,
                    segonsFinsQueExpira = it.segons,
                    multiple = it.multiple,
                    amagaTotals = it.amagaTotals
                )
            }
        )
        bus.emet(EsdevenimentTuts.TutPublicat(compteID = compte.id, tut = tut))
    }

    private suspend fun desaLEdicio(idTut: String, actual: EstatPublicar) {
        val tut = client.edita(
            idTut = idTut,
            text = actual.text,
            avisContingut = actual.avisContingut,
            // An audio attachment is sent too, with the description it already had, so the edit
            // keeps it.
            adjunts = actual.imatges.mapNotNull { imatge ->
                imatge.idRemot?.let { AdjuntEditat(it, imatge.textAlternatiu) }
            } + listOfNotNull(actual.audio?.idRemot?.let { id ->
                AdjuntEditat(id, editant?.adjunts?.firstOrNull { it.id == id }?.description.orEmpty())
            }),
            idioma = actual.idioma
        )
        // Es desa el tut editat a la memòria cau
        cache.actualitza(tut, compte.id)
        bus.emet(EsdevenimentTuts.StatusActualitzat(compteID = compte.id, tut = tut))
    }

    private companion object {
        const val TIPUS_DEL_GRAVAT = "audio/ogg"
        const val TIPUS_PER_DEFECTE = "audio/mpeg"
        /**
         * The recording timer ticks every 100 ms.
         */
        const val INTERVAL_DEL_CRONOMETRE = 100L
        const val ESPERA_DE_SUGGERIMENTS = 300L
        const val ESPERA_DE_PREVISUALITZACIO = 600L
    }
}
