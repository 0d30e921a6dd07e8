package cat.spla.tuts.sistema.dades

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class LlistesDEtiquetesDao_Impl(
  __db: RoomDatabase,
) : LlistesDEtiquetesDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfLlistaDEtiquetesEntitat: EntityUpsertAdapter<LlistaDEtiquetesEntitat>
  init {
    this.__db = __db
    this.__upsertAdapterOfLlistaDEtiquetesEntitat = androidx.room.EntityUpsertAdapter<LlistaDEtiquetesEntitat>(object : EntityInsertAdapter<LlistaDEtiquetesEntitat>() {
      protected override fun createQuery(): String = "INSERT INTO `llistes_etiquetes` (`id`,`compteID`,`titol`,`etiquetaPrimaria`,`filtresJson`,`creadaEl`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LlistaDEtiquetesEntitat) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.compteID)
        statement.bindText(3, entity.titol)
        statement.bindText(4, entity.etiquetaPrimaria)
        statement.bindText(5, entity.filtresJson)
        statement.bindLong(6, entity.creadaEl)
      }
    }, object : EntityDeleteOrUpdateAdapter<LlistaDEtiquetesEntitat>() {
      protected override fun createQuery(): String = "UPDATE `llistes_etiquetes` SET `id` = ?,`compteID` = ?,`titol` = ?,`etiquetaPrimaria` = ?,`filtresJson` = ?,`creadaEl` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LlistaDEtiquetesEntitat) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.compteID)
        statement.bindText(3, entity.titol)
        statement.bindText(4, entity.etiquetaPrimaria)
        statement.bindText(5, entity.filtresJson)
        statement.bindLong(6, entity.creadaEl)
        statement.bindText(7, entity.id)
      }
    })
  }

  public override suspend fun desa(llista: LlistaDEtiquetesEntitat): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfLlistaDEtiquetesEntitat.upsert(_connection, llista)
  }

  public override fun deLCompte(compteID: String): Flow<List<LlistaDEtiquetesEntitat>> {
    val _sql: String = "SELECT * FROM llistes_etiquetes WHERE compteID = ? ORDER BY creadaEl DESC"
    return createFlow(__db, false, arrayOf("llistes_etiquetes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, compteID)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCompteID: Int = getColumnIndexOrThrow(_stmt, "compteID")
        val _columnIndexOfTitol: Int = getColumnIndexOrThrow(_stmt, "titol")
        val _columnIndexOfEtiquetaPrimaria: Int = getColumnIndexOrThrow(_stmt, "etiquetaPrimaria")
        val _columnIndexOfFiltresJson: Int = getColumnIndexOrThrow(_stmt, "filtresJson")
        val _columnIndexOfCreadaEl: Int = getColumnIndexOrThrow(_stmt, "creadaEl")
        val _result: MutableList<LlistaDEtiquetesEntitat> = mutableListOf()
        while (_stmt.step()) {
          val _item: LlistaDEtiquetesEntitat
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCompteID: String
          _tmpCompteID = _stmt.getText(_columnIndexOfCompteID)
          val _tmpTitol: String
          _tmpTitol = _stmt.getText(_columnIndexOfTitol)
          val _tmpEtiquetaPrimaria: String
          _tmpEtiquetaPrimaria = _stmt.getText(_columnIndexOfEtiquetaPrimaria)
          val _tmpFiltresJson: String
          _tmpFiltresJson = _stmt.getText(_columnIndexOfFiltresJson)
          val _tmpCreadaEl: Long
          _tmpCreadaEl = _stmt.getLong(_columnIndexOfCreadaEl)
          _item = LlistaDEtiquetesEntitat(_tmpId,_tmpCompteID,_tmpTitol,_tmpEtiquetaPrimaria,_tmpFiltresJson,_tmpCreadaEl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun una(compteID: String, id: String): LlistaDEtiquetesEntitat? {
    val _sql: String = "SELECT * FROM llistes_etiquetes WHERE compteID = ? AND id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, compteID)
        _stmt.bindText(2, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCompteID: Int = getColumnIndexOrThrow(_stmt, "compteID")
        val _columnIndexOfTitol: Int = getColumnIndexOrThrow(_stmt, "titol")
        val _columnIndexOfEtiquetaPrimaria: Int = getColumnIndexOrThrow(_stmt, "etiquetaPrimaria")
        val _columnIndexOfFiltresJson: Int = getColumnIndexOrThrow(_stmt, "filtresJson")
        val _columnIndexOfCreadaEl: Int = getColumnIndexOrThrow(_stmt, "creadaEl")
        val _result: LlistaDEtiquetesEntitat?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCompteID: String
          _tmpCompteID = _stmt.getText(_columnIndexOfCompteID)
          val _tmpTitol: String
          _tmpTitol = _stmt.getText(_columnIndexOfTitol)
          val _tmpEtiquetaPrimaria: String
          _tmpEtiquetaPrimaria = _stmt.getText(_columnIndexOfEtiquetaPrimaria)
          val _tmpFiltresJson: String
          _tmpFiltresJson = _stmt.getText(_columnIndexOfFiltresJson)
          val _tmpCreadaEl: Long
          _tmpCreadaEl = _stmt.getLong(_columnIndexOfCreadaEl)
          _result = LlistaDEtiquetesEntitat(_tmpId,_tmpCompteID,_tmpTitol,_tmpEtiquetaPrimaria,_tmpFiltresJson,_tmpCreadaEl)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun esborra(compteID: String, id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM llistes_etiquetes WHERE compteID = ? AND id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, compteID)
      _stmt.bindText(2, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
