package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Etiqueta que el compte destaca al seu perfil; el recompte absent es llegeix com a 0. */
@Serializable
data class EtiquetaDestacada(
    val id: String,
    val name: String,
    @SerialName("statuses_count") val quantsTuts: Int = 0,
)
