/*
 * Immutable state for a search screen: the query and chosen search type, results per type,
 * trending content and suggested accounts, plus relations and a follow set keyed by string;
 * derived getters recompute from these fields on each read.
 */
package cat.spla.tuts.funcionalitats.cerca

import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.EnllacEnTendencia
import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos
import cat.spla.tuts.sistema.xarxa.models.Relacio
import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Estat de la pantalla de cerca.
 */
data class EstatCerca(
    val consulta: String = "",
    val tipus: TipusDeCerca = TipusDeCerca.TUTS,
    val cercant: Boolean = false,
    val comptes: List<CompteRemot> = emptyList(),
    val etiquetes: List<EtiquetaAmbUsos> = emptyList(),
    val tuts: List<Status> = emptyList(),
    val haRespost: Boolean = false,
    val error: String? = null,
    val carregantTendencies: Boolean = false,
    val tendenciesRefrescadesEl: Long = 0L,
    val etiquetesEnTendencia: List<EtiquetaAmbUsos> = emptyList(),
    val tutsEnTendencia: List<Status> = emptyList(),
    val enllacosEnTendencia: List<EnllacEnTendencia> = emptyList(),
    val comptesSuggerits: List<CompteRemot> = emptyList(),
    val relacions: Map<String, Relacio> = emptyMap(),
    val seguintAra: Set<String> = emptySet(),
) {
    /**
     * Uses isNotBlank, so a query of only spaces counts as no query.
     */
    val teConsulta: Boolean get() = consulta.isNotBlank()
    /**
     * True if any one of the four trending lists is non-empty; the loading flag and refresh
     * timestamp play no part.
     */
    val teTendencies: Boolean
        get() = etiquetesEnTendencia.isNotEmpty() ||
            tutsEnTendencia.isNotEmpty() ||
            enllacosEnTendencia.isNotEmpty() ||
            comptesSuggerits.isNotEmpty()
    /**
     * Checks only the list that matches the selected tipus, so results held for other types are
     * ignored.
     */
    val hiHaResultats: Boolean get() = when (tipus) {
        TipusDeCerca.TUTS -> tuts.isNotEmpty()
        TipusDeCerca.ETIQUETES -> etiquetes.isNotEmpty()
        TipusDeCerca.PERSONES -> comptes.isNotEmpty()
        // NOTICIES reads the trending links list, as the state keeps no separate link search
        // results.
        TipusDeCerca.NOTICIES -> enllacosEnTendencia.isNotEmpty()
    }
}
