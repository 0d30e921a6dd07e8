package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, username or acct is absent, while other absent keys take their defaults.
 * The getters have no backing field, so they are never serialized. nomAMostrar falls back to
 * username for a blank display name.
 */
@Serializable
data class CompteRemot(
    val id: String,
    val username: String,
    val acct: String,
    @SerialName("display_name") val nomVisible: String? = null,
    val avatar: String? = null,
    val url: String? = null,
    val note: String = "",
    val header: String? = null,
    val locked: Boolean = false,
    val bot: Boolean = false,
    @SerialName("created_at") val creatA: String? = null,
    val fields: List<CampDePerfil> = emptyList(),
    val suspended: Boolean = false,
    val limited: Boolean = false,
    @SerialName("statuses_count") val quantsTuts: Int = 0,
    @SerialName("followers_count") val seguidors: Int = 0,
    @SerialName("following_count") val seguint: Int = 0,
    val source: FontDelCompte? = null
) {
    /**
     * True si l'usuari no está suspès o limitat.
     */
    val estaActiu: Boolean get() = !suspended && !limited

    /**
     * Retorna el header d'aquest compte si existeix i no és "missing"; si no, null.
     */
    val banner: String?
        get() = header?.takeUnless { it.endsWith("/headers/original/missing.png") }

    /**
     * El nom visible si no és buit; si no, el nom d'usuari.
     */
    val nomAMostrar: String
        get() = nomVisible?.takeIf { it.isNotBlank() } ?: username
}
