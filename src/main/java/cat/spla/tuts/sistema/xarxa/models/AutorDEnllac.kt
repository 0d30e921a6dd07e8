/*
 * Serializable author with a name and an optional CompteRemot account.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

@Serializable
data class AutorDEnllac(
	val name: String = "",
	val account: CompteRemot? = null
)
