package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

/** Dimensions i durada d'una versió del media. */
@Serializable
data class MidaAdjunt(
    val width: Int? = null,
    val height: Int? = null,
    val duration: Double? = null,
)
