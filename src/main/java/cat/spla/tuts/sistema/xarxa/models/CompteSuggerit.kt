package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

/** Un compte que la instància suggereix seguir. */
@Serializable
data class CompteSuggerit(
    val account: CompteRemot,
)
