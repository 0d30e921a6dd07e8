package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.dades.LlistaDEtiquetesEntitat
import cat.spla.tuts.sistema.dades.LlistesDEtiquetesDao
import cat.spla.tuts.sistema.xarxa.jsonTuts
import cat.spla.tuts.sistema.xarxa.models.FiltresDEtiqueta
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Accés reactiu a les llistes de preferències d'etiquetes. Llegeix de la capa de dades
 * (DAO) i tradueix les files a `LlistaDEtiquetes`.
 */
@Singleton
class GestorLlistesDEtiquetes @Inject constructor(private val dao: LlistesDEtiquetesDao) {

  /** Flux reactiu de les llistes del compte. */
  fun llistes(compteID: String): Flow<List<LlistaDEtiquetes>> =
      dao.deLCompte(compteID).map { it.map { entitat -> entitat.aDomini() } }

  /** Snapshot puntual d'una llista pel seu id, o `null` si no existeix. */
  suspend fun una(compteID: String, id: String): LlistaDEtiquetes? =
      dao.una(compteID, id)?.aDomini()

  /** Desa la llista preservant `creadaEl` si ja existia. */
  suspend fun desa(compteID: String, llista: LlistaDEtiquetes) {
    // The existing row is read first only for its creadaEl; an id with no stored row counts as new
    // and gets the current time.
    val existent = dao.una(compteID, llista.id)
    // creadaEl is in epoch milliseconds; title, primary tag and filters always come from the list
    // passed in.
    dao.desa(
        LlistaDEtiquetesEntitat(
            id = llista.id,
            compteID = compteID,
            titol = llista.titol,
            etiquetaPrimaria = llista.etiquetaPrimaria,
            filtresJson = jsonTuts.encodeToString(FiltresDEtiqueta.serializer(), llista.filtres),
            creadaEl = existent?.creadaEl ?: System.currentTimeMillis()))
  }

  /** Elimina la llista d'identificador `id` del compte. */
  suspend fun esborra(compteID: String, id: String) {
    dao.esborra(compteID, id)
  }

  /** Si el JSON dels filtres no es pot llegir, s'usen els filtres per defecte. */
  private fun LlistaDEtiquetesEntitat.aDomini(): LlistaDEtiquetes =
      LlistaDEtiquetes(
          id = id,
          titol = titol,
          etiquetaPrimaria = etiquetaPrimaria,
          filtres =
              runCatching {
                    // Reading never fails on bad filter JSON, but saving that list again writes
                    // the default filters back, so the unreadable JSON is lost.
                    jsonTuts.decodeFromString(FiltresDEtiqueta.serializer(), filtresJson)
                  }
                  .getOrDefault(FiltresDEtiqueta()))
}
