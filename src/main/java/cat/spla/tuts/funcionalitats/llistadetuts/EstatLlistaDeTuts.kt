/*
 * Models a status-list screen's state as one of three cases: loading, a failure with a message, or
 * statuses on display.
 */
package cat.spla.tuts.funcionalitats.llistadetuts

import cat.spla.tuts.sistema.xarxa.models.Status
import java.time.Instant

sealed interface EstatLlistaDeTuts {
    data object Carregant : EstatLlistaDeTuts
    data class Error(val missatge: String) : EstatLlistaDeTuts
    /**
     * Every field but the statuses has a default, so a fresh list needs only its statuses.
     */
    data class Mostrant(
        val tuts: List<Status>,
        val carregantMes: Boolean = false,
        val sHaAcabat: Boolean = false,
        val errorTransitori: String? = null,
        val limitSuperat: Instant? = null,
    ) : EstatLlistaDeTuts
}
