/*
 * Reads, saves and deletes an account's tag lists through Room; the listing is a Flow that emits
 * again when the table changes, newest creadaEl first.
 */
package cat.spla.tuts.sistema.dades

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface LlistesDEtiquetesDao {
  @Query("SELECT * FROM llistes_etiquetes WHERE compteID = :compteID ORDER BY creadaEl DESC")
  fun deLCompte(compteID: String): Flow<List<LlistaDEtiquetesEntitat>>

  /**
   * Returns null when no row matches both the account and the id.
   */
  @Query("SELECT * FROM llistes_etiquetes WHERE compteID = :compteID AND id = :id")
  suspend fun una(compteID: String, id: String): LlistaDEtiquetesEntitat?

  @Upsert
  suspend fun desa(llista: LlistaDEtiquetesEntitat)

  @Query("DELETE FROM llistes_etiquetes WHERE compteID = :compteID AND id = :id")
  suspend fun esborra(compteID: String, id: String)
}
