package cat.spla.tuts.sistema.dades

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The key is the id alone, so ids must be unique across all accounts.
 */
@Entity(tableName = "llistes_etiquetes")
data class LlistaDEtiquetesEntitat(
  @PrimaryKey val id: String,
  val compteID: String,
  val titol: String,
  val etiquetaPrimaria: String,
  val filtresJson: String,
  val creadaEl: Long
)
