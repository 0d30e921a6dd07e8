package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

/** Resultats de cerca. */
@Serializable
data class ResultatsCerca(
    val accounts: List<CompteRemot> = emptyList(),
    val statuses: List<Status> = emptyList(),
    val hashtags: List<EtiquetaAmbUsos> = emptyList(),
)
