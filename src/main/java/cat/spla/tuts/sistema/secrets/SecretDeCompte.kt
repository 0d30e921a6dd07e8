package cat.spla.tuts.sistema.secrets

/**
 * Els secrets d'un compte, cadascun amb el seu sufix.
 */
enum class SecretDeCompte(val sufix: String) {
    /**
     * Every suffix is distinct, so no two secrets share one.
     */
    TESTIMONI_ACCES("accessToken"),
    CLIENT_ID("clientId"),
    CLIENT_SECRET("clientSecret"),
    PUSH_CLAU_PRIVADA("pushClauPrivada"),
    PUSH_AUTH("pushAuth"),
    PUSH_ENDPOINT("pushEndpoint"),
}
