package cat.spla.tuts.funcionalitats.conversa

import cat.spla.tuts.funcionalitats.timeline.substituint
import cat.spla.tuts.sistema.xarxa.models.Status

/** Estat de la pantalla de conversa. */
sealed interface EstatConversa {

    /** La conversa s'està carregant. */
    data object Carregant : EstatConversa

    /**
     * Anteriors come before tut and respostes after it. ambElTutSubstituit wraps tut in a one-item
     * list so it goes through the same substituint match as both lists.
     */
    data class Mostrant(
        val anteriors: List<Status>,
        /** El tut central de la conversa. */
        val tut: Status,
        val respostes: List<Status>,
        /**
         * Error transitori, si n'hi ha; la conversa es continua mostrant.
         */
        val errorTransitori: String? = null,
    ) : EstatConversa {

        /** Substitueix [actualitzat] als apartats on es trobi. */
        fun ambElTutSubstituit(actualitzat: Status) = copy(
            anteriors = anteriors.substituint(actualitzat),
            tut = listOf(tut).substituint(actualitzat).first(),
            respostes = respostes.substituint(actualitzat),
        )
    }

    /** La conversa no s'ha pogut carregar. */
    data class Error(val missatge: String) : EstatConversa
}
