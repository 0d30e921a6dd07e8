package cat.spla.tuts.funcionalitats.publicar

import cat.spla.tuts.sistema.xarxa.PrevisualitzacioDURL
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.ConfiguracioInstancia
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.Visibilitat
import java.util.Locale

/**
 * Seconds in one day, 24 × 60 × 60.
 */
internal const val UN_DIA = 86400

/** Durades possibles de l'enquesta, en segons. */
val DURADES_DENQUESTA = listOf(
    30 * 60,
    60 * 60,
    6 * 60 * 60,
    24 * 60 * 60,
    3 * 24 * 60 * 60,
    7 * 24 * 60 * 60,
)

/** Idioma del dispositiu, el que es fa servir si no se n'escull cap altre. */
val IDIOMA_PER_DEFECTE: String
    get() = Locale.getDefault().language

/**
 * Estat pla de la pantalla de publicar. Agrupa el contingut (text, adjunts, enquesta…) i
 * els límits de la instància del compte.
 */
data class EstatPublicar(
    /** Límits de la instància. */
    val limits: ConfiguracioInstancia.Statuses = ConfiguracioInstancia.Statuses(),
    val limitsMedia: ConfiguracioInstancia.MediaAttachments = ConfiguracioInstancia.MediaAttachments(),
    val limitsEnquesta: ConfiguracioInstancia.Polls = ConfiguracioInstancia.Polls(),
    val text: String = "",
    /** Avís de contingut (CW); també compta contra el límit de caràcters. */
    val avisContingut: String? = null,
    val visibilitat: Visibilitat = Visibilitat.PUBLIC,
    /** Codi ISO (`ca`, `es`…); per defecte l'idioma del dispositiu. */
    val idioma: String = IDIOMA_PER_DEFECTE,
    /** Adjunt de contingut de l'esborrany (imatges o àudio, mai barrejats). */
    val adjunt: ContingutAdjunt = ContingutAdjunt.Cap,
    val enquesta: EnquestaEnCurs? = null,
    val gravant: Boolean = false,
    /** Durada de la gravació, en mil·lisegons. */
    val msGravats: Long = 0L,
    val publicant: Boolean = false,
    val error: String? = null,
    val publicat: Boolean = false,
    val carregant: Boolean = false,
    /** Publicació que s'està citant. */
    val tutCitat: Status? = null,
    val previsualitzacio: PrevisualitzacioDURL? = null,
    val carregantPrevisualitzacio: Boolean = false,
    /** Suggeriments de menció (autocompletat @). */
    val suggerimentsDeMencio: List<CompteRemot> = emptyList(),
) {
    /**
     * An empty string still counts as having a warning; only null turns it off.
     */
    val teAvisContingut: Boolean get() = avisContingut != null

    /** Imatges de l'esborrany (buit si no n'hi ha o si l'adjunt és àudio). */
    val imatges: List<ImatgeAdjunta>
        get() = (adjunt as? ContingutAdjunt.Imatges)?.elements.orEmpty()

    /** Àudio de l'esborrany, o null. */
    val audio: AudioAdjunt?
        get() = (adjunt as? ContingutAdjunt.Audio)?.element

    /** Identificadors remots dels adjunts ja pujats (el que s'envia a l'API). */
    val idsDelsAdjunts: List<String>
        get() = when (val a = adjunt) {
            is ContingutAdjunt.Imatges -> a.elements.mapNotNull { it.idRemot }
            is ContingutAdjunt.Audio -> listOfNotNull(a.element.idRemot)
            // The when has no else branch, so a new kind of adjunt will not compile until it is
            // handled here.
            ContingutAdjunt.Cap -> emptyList()
        }

    /** Caràcters restants respecte al límit de la instància (una URL compta com a fix). */
    val caractersRestants: Int
        get() = limits.maxCaracters - compta(text) - compta(avisContingut.orEmpty())

    /**
     * Used for both the text and the content warning, so URLs in either count at the fixed length.
     */
    private fun compta(contingut: String): Int {
        var longitud = contingut.length
        for (url in REGEX_URL.findAll(contingut)) {
            // Each URL counts as caractersPerUrl whatever its real length, so a 60-character link
            // with a limit of 23 takes 37 off the count; a short link can add to it.
            longitud += limits.caractersPerUrl - url.value.length
        }
        return longitud
    }

    /** Condicions perquè el botó de publicar estigui actiu. */
    val esPotPublicar: Boolean
        get() = !publicant && !carregant && !gravant && caractersRestants >= 0 &&
                (text.isNotBlank() || adjunt != ContingutAdjunt.Cap || enquesta != null) &&
                imatges.all { it.idRemot != null } &&
                (audio == null || audio?.idRemot != null) &&
                (enquesta == null || enquesta.esValida)

    private companion object {
        // A URL runs to the first whitespace, so trailing punctuation such as a closing bracket or
        // full stop is counted as part of it.
        val REGEX_URL = Regex("https?://\\S+")
    }
}
