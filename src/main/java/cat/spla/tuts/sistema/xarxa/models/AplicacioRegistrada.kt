package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Credencials de client que dóna la instància en registrar-hi l'aplicació. */
@Serializable
data class AplicacioRegistrada(
    @SerialName("client_id") val clientId: String,
    @SerialName("client_secret") val clientSecret: String,
)
