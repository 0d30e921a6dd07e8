/*
 * Serializable account mention in which only url may be absent, defaulting to null.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

@Serializable
data class Mencio(
    val id: String,
    val username: String,
    val acct: String,
    val url: String? = null,
)
