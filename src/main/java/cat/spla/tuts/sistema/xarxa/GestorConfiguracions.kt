package cat.spla.tuts.sistema.xarxa

import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.comptes.NetejaDeCompte
import cat.spla.tuts.sistema.xarxa.models.ConfiguracioInstancia

import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin

/**
 * Trau la [ConfiguracioInstancia] de cada compte segons fa falta i la desa.
 *
 * No la refresca: si l'administrador de la instància l'hi canvia, el client no se n'assabenta.
 */
@Singleton
class GestorConfiguracions @Inject constructor(
    private val fabricaClients: FabricaClientsAPI,
) : NetejaDeCompte {

    private val ambit = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val desades = ConcurrentHashMap<String, ConfiguracioInstancia>()
    private val enCurs = ConcurrentHashMap<String, Deferred<ConfiguracioInstancia>>()

    /**
     * Retorna la còpia que ja s'ha desat, si la hi ha; si no, la sol·licita al servidor i la
     * desa. Si diverses corrutines la demanen alhora, comparteixen una sola consulta.
     *
     * Els errors de la consulta arriben a qui crida i una consulta fallida no es desa.
     */
    suspend fun de(compte: Compte): ConfiguracioInstancia {
        desades[compte.id]?.let { return it }
        // LAZY delays the start until the first await, so the fetch and its removal hook cannot
        // finish before computeIfAbsent stores it. remove(id, t) never drops a newer task.
        val tasca = enCurs.computeIfAbsent(compte.id) { id ->
            ambit.async(start = CoroutineStart.LAZY) {
                // Runs in this scope, so a cancelled caller does not cancel the shared fetch. The
                // result is saved before the entry leaves enCurs.
                fabricaClients.per(compte).configuracio().also { desades[id] = it }
            }.also { t -> t.invokeOnCompletion { enCurs.remove(id, t) } }
        }
        return tasca.await()
    }

    /** La còpia desada, si n'hi ha. No fa cap consulta. */
    fun jaSabuda(compte: Compte): ConfiguracioInstancia? = desades[compte.id]

    override suspend fun oblidaElCompte(compteID: String) {
        enCurs.remove(compteID)?.cancelAndJoin()
        desades.remove(compteID)
    }
}
