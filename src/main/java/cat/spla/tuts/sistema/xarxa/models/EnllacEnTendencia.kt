package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only url is required; other fields default when absent. History counts arrive as strings, and
 * unparseable ones count as zero: uses "3", "x", "5" give publicacions 8. Blank author names are
 * skipped.
 */
@Serializable
data class EnllacEnTendencia(
    val url: String,
    val title: String = "",
    val description: String = "",
    val image: String? = null,
    @SerialName("author_name")
    val nomDeLAutor: String = "",
    val authors: List<AutorDEnllac> = emptyList(),
    @SerialName("provider_name")
    val nomDelProveidor: String = "",
    val history: List<UsDUnDia> = emptyList()
) {
    /** Suma tots els comptes de l'historial. */
    val comptesRecents: Int get() = history.sumOf { it.accounts.toIntOrNull() ?: 0 }

    /** Suma tots els usos de l'historial. */
    val publicacions: Int get() = history.sumOf { it.uses.toIntOrNull() ?: 0 }

    /** Primer autor reconegut: preferim el nom visible del compte, després el nom, i si no el nom de l'autor. */
    val autor: String? get() =
        authors.firstNotNullOfOrNull { autorDEnllac -> autorDEnllac.account?.nomVisible?.takeIf { it.isNotBlank() } ?: autorDEnllac.name.takeIf { it.isNotBlank() } }
            ?: nomDeLAutor.takeIf { it.isNotBlank() }
}
