/*
 * Room entity storing a status as raw JSON; the three-column key allows one copy per account and
 * timeline type.
 */
package cat.spla.tuts.sistema.dades

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import cat.spla.tuts.sistema.comptes.CompteEntitat

@Entity(
    tableName = "tuts_en_cache",
    primaryKeys = ["id", "compteID", "tipusTimeline"],
    foreignKeys = [ForeignKey(entity = CompteEntitat::class, parentColumns = ["id"], childColumns = ["compteID"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("compteID", "tipusTimeline")]
)
data class TutEnCache(
    val id: String,
    val compteID: String,
    val tipusTimeline: String,
    val idNumeric: Long?,
    val statusJson: String,
    val desatEl: Long
)
