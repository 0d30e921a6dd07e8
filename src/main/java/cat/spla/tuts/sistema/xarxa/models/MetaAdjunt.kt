package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

/** Metadada del media: mida de la miniatura i mida original. */
@Serializable
data class MetaAdjunt(
    val small: MidaAdjunt? = null,
    val original: MidaAdjunt? = null,
)
