/*
 * Row of the comptes table with the same six fields as Compte, where id is the primary key, so
 * each id has one row.
 */
package cat.spla.tuts.sistema.comptes

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "comptes")
data class CompteEntitat(
    @PrimaryKey val id: String,  // instancia|accountId
    val instancia: String,
    val accountId: String,
    val username: String,
    val acct: String,
    val avatarURL: String?
)
