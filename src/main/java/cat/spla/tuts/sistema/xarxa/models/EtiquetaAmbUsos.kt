package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

// Etiqueta amb l'historial d'ús per dia
@Serializable
data class EtiquetaAmbUsos(
    val name: String,
    val url: String? = null,
    val following: Boolean = false,
    val history: List<UsDUnDia> = emptyList()
) {
    // Suma dels comptes dels dos primers dies de l'historial; els valors no numèrics compten com a 0.
    val personesDelsDosDies: Int
        get() = history.take(2).sumOf { it.accounts.toIntOrNull() ?: 0 }

    // Usos de cada dia de l'historial, en ordre invers al rebut.
    // Els valors no numèrics compten com a 0.
    val usosPerDia: List<Int>
        get() = history.map { it.uses.toIntOrNull() ?: 0 }.reversed()
}
