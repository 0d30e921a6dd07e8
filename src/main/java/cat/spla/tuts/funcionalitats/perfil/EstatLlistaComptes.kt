package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.Relacio
import java.time.Instant

/** Estat d'una llista de comptes. */
sealed interface EstatLlistaComptes {
    /** Estat mentre es carreguen les dades. */
    data object Carregant : EstatLlistaComptes

    /**
     * Estat d'error amb el missatge a mostrar.
     */
    data class Error(
        val missatge: String,
    ) : EstatLlistaComptes

    /**
     * Llista de comptes mostrada; [sHaAcabat] indica que s'ha arribat al final.
     */
    data class Mostrant(
        val comptes: List<CompteRemot>,
        val relacions: Map<String, Relacio> = emptyMap(),
        val ocupats: Set<String> = emptySet(),
        val carregantMes: Boolean = false,
        val sHaAcabat: Boolean = false,
        val errorTransitori: String? = null,
        val limitSuperat: Instant? = null,
    ) : EstatLlistaComptes
}
