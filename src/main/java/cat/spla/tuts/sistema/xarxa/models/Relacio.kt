package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Representa la relació entre l'usuari autenticat i un altre compte.
 *
 * Camps:
 * - [following]: l'usuari actual segueix aquest compte
 * - [requested]: l'usuari actual ha sol·licitat seguir aquest compte
 * - [emSegueix]: aquest compte segueix l'usuari actual
 */
@Serializable
data class Relacio(
    val id: String,

    val following: Boolean = false,
    val requested: Boolean = false,

    @SerialName("followed_by")
    val emSegueix: Boolean = false,

    val muting: Boolean = false,
    val blocking: Boolean = false,
    val notifying: Boolean = false,

    @SerialName("showing_reblogs")
    val mostraImpulsos: Boolean = true,
)
