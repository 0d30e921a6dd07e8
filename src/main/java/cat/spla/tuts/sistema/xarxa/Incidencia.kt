package cat.spla.tuts.sistema.xarxa

import java.time.Instant

/**
 * Incidencia de xarxa detectada en una crida d'un compte.
 *
 * Viatja per [GestorIncidencies].
 */
sealed interface Incidencia {

    /** Sense xarxa: la crida ha fallat amb una excepcio d'entrada/sortida. */
    data object SenseXarxa : Incidencia

    /** Servidor saturat (429); [reinici] es el moment en que es reinicia el limit, si es coneix. */
    data class LimitSuperat(val reinici: Instant?) : Incidencia
}
