package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.Relacio
import cat.spla.tuts.sistema.xarxa.models.Status
import java.time.Instant

/**
 * Estat del perfil:
 * carregant, mostrant dades o error.
 */
sealed interface EstatPerfil {
    /**
     * Carregant dades del perfil.
     */
    data object Carregant : EstatPerfil

    /**
     * Perfil carregat i llest per a mostrar les seves dades.
     *
     * @param compte Dades del perfil
     * @param tuts LLista dels tuts del perfil
     * @param tipus Tipus de tuts que es mostren d'aquest perfil
     * @param esComptePropi Indica si el compte és propi de l'usuari
     * @param relacio Relació entre el compte de l'usuari i el perfil
     * @param canviantSeguiment Indica si s'està actualitzant la relació de seguiment
     * @param carregantTuts Indica si s'estan carregant els tuts
     * @param carregantMes Indica si s'estan carregant més tuts
     * @param errorTransitori Error al carregar dades del perfil
     * @param limitSuperat 'Rate limit' de l'API superat. No es podran realitzar més peticions fins aquest instant
     * @param sHaAcabat Indica si s'ha arribat al final de la llista de tuts
     */
    data class Mostrant(
        val compte: CompteRemot,
        val tuts: List<Status>,
        val tipus: TipusTutsDePerfil = TipusTutsDePerfil.TUTS,
        val esComptePropi: Boolean = false,
        val relacio: Relacio? = null,
        val canviantSeguiment: Boolean = false,
        val carregantTuts: Boolean = false,
        val carregantMes: Boolean = false,
        val errorTransitori: String? = null,
        val limitSuperat: Instant? = null,
        val sHaAcabat: Boolean = false
    ) : EstatPerfil

    /**
     * Error al carregar les dades del perfil.
     *
     * @param missatge Missatge d'error
     */
    data class Error(val missatge: String) : EstatPerfil
}
