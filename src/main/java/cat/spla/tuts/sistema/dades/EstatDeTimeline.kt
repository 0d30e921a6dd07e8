/*
 * Holds one saved timeline state per account and timeline type, since the key is that pair; Room
 * deletes these rows when their account row is deleted.
 */
package cat.spla.tuts.sistema.dades

import androidx.room.Entity
import androidx.room.ForeignKey
import cat.spla.tuts.sistema.comptes.CompteEntitat

@Entity(
  tableName = "estats_de_timeline",
  primaryKeys = ["compteID", "tipusTimeline"],
  foreignKeys = [ForeignKey(entity = CompteEntitat::class, parentColumns = ["id"], childColumns = ["compteID"], onDelete = ForeignKey.CASCADE)]
)
/**
 * Fields left out default to null, and actualitzatEl to 0.
 */
data class EstatDeTimeline(
  val compteID: String,
  val tipusTimeline: String,
  val posicioScroll: String? = null,
  val idDarrerTutVist: String? = null,
  val desplacamentDarrerTutVist: Int? = null,
  val dataDarrerTutVist: Long? = null,
  val pendentsJson: String? = null,
  val actualitzatEl: Long = 0L
)
