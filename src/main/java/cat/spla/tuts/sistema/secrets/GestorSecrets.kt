package cat.spla.tuts.sistema.secrets

/**
 * Gestor de secrets per-dispositiu, desats per compte i per `SecretDeCompte`.
 */
interface GestorSecrets {

    /**
     * Each value is stored under the pair of compteID and secret kind.
     */
    suspend fun guarda(compteID: String, secret: SecretDeCompte, valor: String)

    suspend fun obten(compteID: String, secret: SecretDeCompte): String?

    suspend fun esborra(compteID: String, secret: SecretDeCompte)

    /** Esborra tots els secrets d'un compte. */
    suspend fun esborraTotDelCompte(compteID: String)
}
