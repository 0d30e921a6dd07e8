package cat.spla.tuts.funcionalitats.arrel

/**
 * Estats possibles del procés de desconnexió d'un compte.
 */
sealed interface EstatDesconnexio {
    /** No hi ha cap desconnexió en curs. */
    data object Repos : EstatDesconnexio

    /** S'està executant la revocació del login. */
    data object Revocant : EstatDesconnexio

    /**
     * La revocació no s'ha pogut confirmar. La variant conserva el
     * [compteID] que va originar el procés destructiu perquè el diàleg
     * pugui actuar sobre el compte correcte, i el [motiu] de la fallada.
     */
    data class HaFallat(val compteID: String, val motiu: String) : EstatDesconnexio
}
