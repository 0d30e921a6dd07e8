/*
 * Sealed set of composer modes: TutNou carries nothing, Resposta, Cita and Edicio each carry a
 * Status, and Mencio carries text.
 */
package cat.spla.tuts.funcionalitats.publicar

import cat.spla.tuts.sistema.xarxa.models.Status

sealed interface Compositor {
    data object TutNou : Compositor
    data class Resposta(val tut: Status) : Compositor
    data class Cita(val tut: Status) : Compositor
    data class Mencio(val text: String) : Compositor
    data class Edicio(val tut: Status) : Compositor
}
