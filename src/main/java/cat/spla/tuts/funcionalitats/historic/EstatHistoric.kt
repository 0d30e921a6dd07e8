/*
 * The history screen is in exactly one of three states at a time.
 */
package cat.spla.tuts.funcionalitats.historic

import java.time.Instant

/** Estat de la pantalla d'històric. */
sealed interface EstatHistoric {
    data object Carregant : EstatHistoric

    /**
     * limitSuperat defaults to null when no instant is given.
     */
    data class Error(
        val missatge: String,
        val limitSuperat: Instant? = null,
    ) : EstatHistoric

    data class Mostrant(
        val versions: List<VersioDeTut>,
    ) : EstatHistoric
}
