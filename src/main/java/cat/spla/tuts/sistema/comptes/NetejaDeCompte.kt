package cat.spla.tuts.sistema.comptes

/**
 * Neteja les dades desades per a un compte.
 */
interface NetejaDeCompte {
    /**
     * Suspends, so implementations may do storage work before returning.
     */
    suspend fun oblidaElCompte(compteID: String)
}
