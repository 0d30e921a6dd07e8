/*
 * Describes a tag list that belongs to one account, keyed by its own id, indexed on compteID for
 * per-account lookups, and deleted together with its account.
 */
package cat.spla.tuts.sistema.dades

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import cat.spla.tuts.sistema.comptes.CompteEntitat

@Entity(
  tableName = "llistes_etiquetes",
  foreignKeys = [ForeignKey(entity = CompteEntitat::class, parentColumns = ["id"], childColumns = ["compteID"], onDelete = ForeignKey.CASCADE)],
  indices = [Index("compteID")]
)
data class LlistaDEtiquetesEntitat(
  @PrimaryKey val id: String,
  val compteID: String,
  val titol: String,
  val etiquetaPrimaria: String,
  val filtresJson: String,
  val creadaEl: Long
)
