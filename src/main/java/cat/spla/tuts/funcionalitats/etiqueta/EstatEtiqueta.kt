package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.Status
import java.time.Instant

/**
 * L'estat de la pantalla de línia de temps d'una etiqueta.
 */
sealed interface EstatEtiqueta {

    data object Carregant : EstatEtiqueta

    /**
     * Holds no toots, unlike Mostrant.errorTransitori, so moving here drops any toots already
     * loaded.
     */
    data class Error(val missatge: String) : EstatEtiqueta

    /**
     * Only the toots and title are required; every other field defaults to unknown or idle, so a
     * new value shows no pending action, error or end.
     */
    data class Mostrant(
        val tuts: List<Status>,
        /**
         * El títol per mostrar a la capçalera.
         */
        val titol: String,
        /**
         * `true` si el compte segueix l'etiqueta, `false` si no la
         * segueix, `null` si encara no se sap.
         */
        val seguint: Boolean? = null,
        /**
         * `true` si la pantalla mostra una llista.
         */
        val esLlista: Boolean = false,
        /**
         * `true` mentre es canvia l'estat de seguiment.
         */
        val canviantSeguiment: Boolean = false,
        /**
         * `true` mentre es carreguen més tuts.
         */
        val carregantMes: Boolean = false,
        /**
         * `true` quan ja no queden més tuts per carregar.
         */
        val sHaAcabat: Boolean = false,
        /**
         * Error que es mostra sense descartar els tuts ja carregats.
         */
        val errorTransitori: String? = null,
        /**
         * Instant associat a un límit superat, si n'hi ha.
         */
        val limitSuperat: Instant? = null,
    ) : EstatEtiqueta
}
