package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

/** Nombre de notificacions per llegir; si falta, compta com a 0. */
@Serializable
data class ComptadorNoLlegides(
    val count: Int = 0,
)
