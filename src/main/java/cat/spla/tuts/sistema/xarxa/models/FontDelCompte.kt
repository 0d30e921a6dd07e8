/*
 * Serializable pair of a note string and a CampDePerfil list, both empty by default.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

@Serializable
data class FontDelCompte(
    val note: String = "",
    val fields: List<CampDePerfil> = emptyList()
)
