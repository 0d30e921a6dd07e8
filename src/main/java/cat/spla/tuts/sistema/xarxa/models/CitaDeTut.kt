package cat.spla.tuts.sistema.xarxa.models

import cat.spla.tuts.sistema.xarxa.CadenaTolerant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Estat de la citació d'un tut i, si n'hi ha, el tut citat.
 */
@Serializable
data class CitaDeTut(
    val state: String? = null,
    /** Tut citat. */
    @SerialName("quoted_status") val tutCitat: Status? = null,
    /** ID del tut citat. */
    @SerialName("quoted_status_id")
    @Serializable(with = CadenaTolerant::class) val idTutCitat: String? = null,
) {
    /**
     *  @return si cal mostrar el tut citat: la citació és "accepted" i hi ha [tutCitat]
     */
    val esVisible: Boolean
        get() = state == "accepted" && tutCitat != null
}
