/*
 * Builds one ClientAPI per account id and caches it; forgetting an account drops the cached client
 * and its recorded limit incidents, so the next per() call builds a fresh client.
 */
package cat.spla.tuts.sistema.xarxa

import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.comptes.NetejaDeCompte
import cat.spla.tuts.sistema.secrets.GestorSecrets

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Construeix i memoïtza un [ClientAPI] per compte.
 */
@Singleton
class FabricaClientsAPI @Inject constructor(
    private val secrets: GestorSecrets,
    private val incidencies: GestorIncidencies,
) : NetejaDeCompte {

    private val clients = ConcurrentHashMap<String, ClientAPI>()

    /**
     * Two racing first calls may each build a client, but getOrPut returns whichever one was
     * stored first.
     */
    fun per(compte: Compte): ClientAPI =
        clients.getOrPut(compte.id) {
            // The same object is passed as ClientAPI's interceptor and into the HTTP client chain.
            val autenticacio = InterceptorAutenticacio(compte.id, secrets)
            ClientAPI(
                compteID = compte.id,
                instancia = compte.instancia,
                interceptor = autenticacio,
                ConstructorClients.perAUnSolHost(
                    InterceptorLimits(compte.id, incidencies),
                    autenticacio,
                ),
            )
        }

    override suspend fun oblidaElCompte(compteID: String) {
        clients.remove(compteID)
        // Amb el client s'oblida també el que s'ha registrat dels seus límits.
        incidencies.neteja(compteID)
    }
}
