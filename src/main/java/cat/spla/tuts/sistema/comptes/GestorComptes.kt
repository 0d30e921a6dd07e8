package cat.spla.tuts.sistema.comptes

import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.secrets.GestorSecrets
import cat.spla.tuts.sistema.secrets.SecretDeCompte
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Guarda la vista [Compte] al DAO i els testimonis al [GestorSecrets].
 *
 * [neteges] són els [NetejaDeCompte] que cal cridar quan un compte es
 * descarta; [esborra] i [esborraSenseRevocar] les criden totes amb l'id.
 */
class GestorComptes(
    private val dao: ComptesDao,
    private val magatzemActiu: MagatzemCompteActiu,
    private val secrets: GestorSecrets,
    private val bus: BusEsdeveniments,
    private val neteges: Set<NetejaDeCompte> = emptySet(),
) {

    val comptes: Flow<List<Compte>> =
        dao.observaTots().map { files -> files.map { it.aCompte() } }

    val compteActiuID: Flow<String?> = magatzemActiu.compteActiuID

    suspend fun compteActiu(): Compte? {
        val id = magatzemActiu.compteActiuID.first() ?: return null
        return dao.perID(id)?.aCompte()
    }

    suspend fun compte(compteID: String): Compte? =
        dao.perID(compteID)?.aCompte()

    /**
     * Desa la vista i els testimonis. Si [faActiu], el nou compte passa
     * a ser l'actiu.
     */
    suspend fun afegeix(
        compte: Compte,
        testimoniAcces: String,
        clientId: String,
        clientSecret: String,
        faActiu: Boolean = true,
    ) {
        secrets.guarda(compte.id, SecretDeCompte.TESTIMONI_ACCES, testimoniAcces)
        secrets.guarda(compte.id, SecretDeCompte.CLIENT_ID, clientId)
        secrets.guarda(compte.id, SecretDeCompte.CLIENT_SECRET, clientSecret)
        // Secrets are written before the row, so an account that appears in comptes already had
        // its secrets saved.
        dao.desa(compte.aEntitat())

        // Must follow desa: canviaA ignores ids with no row.
        if (faActiu) canviaA(compte.id)
    }

    /**
     * Actualitza només les dades mostrables d'un compte ja existent.
     */
    suspend fun actualitzaDades(compteID: String, username: String, avatarURL: String?) {
        // Unknown ids are ignored rather than creating a row.
        val existent = dao.perID(compteID) ?: return
        dao.desa(existent.copy(username = username, avatarURL = avatarURL))
    }

    suspend fun canviaA(compteID: String) {
        if (dao.perID(compteID) == null) return
        // Re-selecting the current account emits no CompteCanviat.
        if (magatzemActiu.compteActiuID.first() == compteID) return

        magatzemActiu.fixa(compteID)
        bus.emet(EsdevenimentTuts.CompteCanviat(compteID))
    }

    suspend fun credencials(compteID: String): CredencialsOAuth? {
        val entitat = dao.perID(compteID) ?: return null
        return CredencialsOAuth(
            testimoniAcces = secrets.obten(compteID, SecretDeCompte.TESTIMONI_ACCES) ?: return null,
            instancia = entitat.instancia,
            clientId = secrets.obten(compteID, SecretDeCompte.CLIENT_ID) ?: return null,
            clientSecret = secrets.obten(compteID, SecretDeCompte.CLIENT_SECRET) ?: return null,
        )
    }

    /**
     * Esborra un compte del dispositiu. Si l'esborrat era l'actiu, es
     * promociona el següent compte disponible i s'emet
     * [EsdevenimentTuts.CompteCanviat].
     *
     * @param abansDEsborrar es crida amb les credencials del compte, si
     * n'hi ha, abans d'esborrar-lo.
     */
    suspend fun esborra(compteID: String, abansDEsborrar: suspend (CredencialsOAuth) -> Unit = {}) {
        // Credentials are read here because esborraDelDispositiu wipes the secrets first; if the
        // row or any secret is missing the hook is skipped.
        credencials(compteID)?.let { abansDEsborrar(it) }
        esborraDelDispositiu(compteID)
    }

    /**
     * Esborra un compte del dispositiu sense revocar res a l'instància.
     */
    suspend fun esborraSenseRevocar(compteID: String) {
        esborraDelDispositiu(compteID)
    }

    private suspend fun esborraDelDispositiu(compteID: String) {
        secrets.esborraTotDelCompte(compteID)
        dao.esborra(compteID)

        // Runs after the row is deleted, so dao.tots() can no longer return the removed account as
        // its own successor.
        if (magatzemActiu.compteActiuID.first() == compteID) {
            val successor = dao.tots().firstOrNull()?.id
            // With no accounts left the successor is null, which clears the active account and is
            // also sent in the event.
            magatzemActiu.fixa(successor)
            bus.emet(EsdevenimentTuts.CompteCanviat(successor))
        }

        // Cleanups run for every deletion, whether or not the account was active.
        neteges.forEach { it.oblidaElCompte(compteID) }
    }
}
