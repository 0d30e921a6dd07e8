package cat.spla.tuts.funcionalitats.adjunts

import cat.spla.tuts.sistema.xarxa.models.MediaAdjunt
import kotlinx.serialization.Serializable

/**
 * Un adjunt tal com el mostra el visor a pantalla completa. Va dins la destinació de navegació,
 * i per això és serialitzable.
 *
 * @property url adreça del mitjà sencer.
 * @property tipus imatge, vídeo o GIF.
 * @property urlPrevisualitzacio imatge petita per mostrar mentre el mitjà no és a punt, si n'hi ha.
 * @property alt text alternatiu, si n'hi ha.
 */
@Serializable
data class AdjuntDelVisor(
    val url: String,
    val tipus: TipusDAdjunt,
    val urlPrevisualitzacio: String? = null,
    val alt: String? = null,
) {
    /** Els vídeos i els GIF es reprodueixen; les imatges, no. */
    val esReproduible: Boolean get() = tipus != TipusDAdjunt.IMATGE
}

/**
 * L'[adjunt] tal com el mostra el visor, o `null` si no té adreça o no és una imatge, un vídeo
 * o un GIF.
 */
fun perAlVisor(adjunt: MediaAdjunt): AdjuntDelVisor? {
    val url = adjunt.url ?: return null
    val tipus = when {
        adjunt.esVideo -> TipusDAdjunt.VIDEO
        adjunt.esGif -> TipusDAdjunt.GIF
        adjunt.esImatge -> TipusDAdjunt.IMATGE
        else -> return null
    }
    return AdjuntDelVisor(url, tipus, adjunt.urlPrevisualitzacio, adjunt.description?.takeIf { it.isNotBlank() })
}

/** Els [adjunts] que pot mostrar el visor, en el mateix ordre; els altres es descarten. */
fun adjuntsDelVisor(adjunts: List<MediaAdjunt>): List<AdjuntDelVisor> = adjunts.mapNotNull(::perAlVisor)
