/*
 * Serializable tag record with a name, optional URL and follow flag.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

/**
 * Missing url or following fields decode to their defaults, null and false.
 */
@Serializable
data class Etiqueta(
    val name: String,
    val url: String? = null,
    val following: Boolean = false
)
