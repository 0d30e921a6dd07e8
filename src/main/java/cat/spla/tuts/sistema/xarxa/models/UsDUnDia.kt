/*
 * Per-day usage record whose counts stay strings, defaulting to "0" when missing.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

@Serializable
data class UsDUnDia(
    val day: String = "",
    val uses: String = "0",
    val accounts: String = "0"
)
