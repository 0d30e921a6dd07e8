package cat.spla.tuts.funcionalitats.autenticacio

/** Estat del procés d'autenticació. */
sealed interface EstatAutenticacio {
    /** Sense cap autenticació en curs. */
    data object Repos : EstatAutenticacio

    /** Preparant l'autenticació. */
    data object Preparant : EstatAutenticacio

    /** Esperant que l'usuari autoritzi l'accés. */
    data object EsperantAutoritzacio : EstatAutenticacio

    /** Connectant el compte. */
    data object Connectant : EstatAutenticacio

    /** Connectat com a [acct]. */
    data class Connectat(val acct: String) : EstatAutenticacio

    /** El compte s'ha confirmat. */
    data object CompteConfirmat : EstatAutenticacio

    /** S'ha produït un error, descrit per [missatge]. */
    data class Error(val missatge: String) : EstatAutenticacio
}
