/*
 * Serializable data class holding three string lists and two flags, with every field defaulting to
 * empty or false.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

@Serializable
data class FiltresDEtiqueta(
    val qualsevol: List<String> = emptyList(),
    val totes: List<String> = emptyList(),
    val excloses: List<String> = emptyList(),
    val nomesLocal: Boolean = false,
    val nomesMitjans: Boolean = false
) {
    /**
     * True only when every field still has its default value, with all lists empty and both flags
     * false.
     */
    val buit: Boolean
        get() = qualsevol.isEmpty() && totes.isEmpty() && excloses.isEmpty() && !nomesLocal && !nomesMitjans
}
