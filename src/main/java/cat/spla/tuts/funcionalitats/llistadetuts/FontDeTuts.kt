/*
 * A serializable sealed choice of where a status list comes from.
 */
package cat.spla.tuts.funcionalitats.llistadetuts

import kotlinx.serialization.Serializable

@Serializable
sealed interface FontDeTuts {
    @Serializable
    data object Favorits : FontDeTuts

    @Serializable
    data object Marcadors : FontDeTuts

    /**
     * The only case carrying data: one status identifier.
     */
    @Serializable
    data class Cites(val idTut: String) : FontDeTuts
}
