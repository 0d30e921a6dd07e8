package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Resposta amb el testimoni d'accés. */
@Serializable
data class RespostaTestimoni(
    @SerialName("access_token") val testimoniAcces: String,
    @SerialName("token_type") val tipus: String? = null,
    val scope: String? = null,
    @SerialName("created_at") val creatA: Long? = null,
)
