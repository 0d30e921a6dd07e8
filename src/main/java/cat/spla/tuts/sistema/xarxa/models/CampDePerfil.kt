package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Camp de metadades d'un perfil. */
@Serializable
data class CampDePerfil(
    val name: String = "",
    val value: String = "",
    @SerialName("verified_at") val verificatA: String? = null,
)
