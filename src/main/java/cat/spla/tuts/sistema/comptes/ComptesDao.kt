/*
 * Room access to the comptes table: desa inserts or overwrites by id, tots and observaTots list
 * rows sorted by acct, perID fetches one row and esborra removes one.
 */
package cat.spla.tuts.sistema.comptes

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ComptesDao {

    /**
     * With REPLACE, saving an account whose id is already stored overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun desa(compte: CompteEntitat)

    /**
     * Not suspend, unlike tots: the returned Flow delivers a new sorted list whenever the table
     * changes.
     */
    @Query("SELECT * FROM comptes ORDER BY acct")
    fun observaTots(): Flow<List<CompteEntitat>>

    @Query("SELECT * FROM comptes ORDER BY acct")
    suspend fun tots(): List<CompteEntitat>

    @Query("SELECT * FROM comptes WHERE id = :compteID")
    suspend fun perID(compteID: String): CompteEntitat?

    @Query("DELETE FROM comptes WHERE id = :compteID")
    suspend fun esborra(compteID: String)
}
