/*
 * Implements ComptesDao over a Room database with prepared SQLite statements. An insert adapter,
 * built once in init, binds an entity's six fields to an INSERT OR REPLACE statement. Each read
 * prepares a SELECT, looks up column indexes by name, steps through the rows building
 * CompteEntitat values, and closes the statement in finally. One-shot calls run through
 * performSuspending, while observaTots runs through createFlow, which reruns its query when the
 * comptes table changes.
 */
package cat.spla.tuts.sistema.comptes

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier")
public class ComptesDao_Impl(
  __db: RoomDatabase,
) : ComptesDao {
  /**
   * Database whose connections every method uses, assigned once in init.
   */
  private val __db: RoomDatabase

  /**
   * Reused by every desa call and holds both the INSERT text and how to bind one entity to it.
   */
  private val __insertAdapterOfCompteEntitat: EntityInsertAdapter<CompteEntitat>
  init {
    this.__db = __db
    this.__insertAdapterOfCompteEntitat = object : EntityInsertAdapter<CompteEntitat>() {
      // OR REPLACE carries out the REPLACE strategy declared on desa, so a row with an existing id
      // is replaced rather than rejected.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `comptes` (`id`,`instancia`,`accountId`,`username`,`acct`,`avatarURL`) VALUES (?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column order in createQuery: id is 1 and avatarURL
      // is 6.
      protected override fun bind(statement: SQLiteStatement, entity: CompteEntitat) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.instancia)
        statement.bindText(3, entity.accountId)
        statement.bindText(4, entity.username)
        statement.bindText(5, entity.acct)
        // avatarURL is the only nullable field, so it alone needs bindNull, while the other five
        // are bound as text directly.
        if (entity.avatarURL == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, entity.avatarURL)
        }
      }
    }
  }

  /**
   * The flags mean not read-only and inside a transaction, and the adapter prepares, binds and
   * runs the insert on that connection.
   */
  public override suspend fun desa(compte: CompteEntitat): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCompteEntitat.insert(_connection, compte)
  }

  public override fun observaTots(): Flow<List<CompteEntitat>> {
    val _sql: String = "SELECT * FROM comptes ORDER BY acct"
    // Passes false for the transaction flag and watches "comptes", and each change to that table
    // reruns this block and emits a fresh list.
    return createFlow(__db, false, arrayOf("comptes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name once per query, so the row loop does not depend on the
        // column order of SELECT *, and a missing column throws here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInstancia: Int = getColumnIndexOrThrow(_stmt, "instancia")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfAcct: Int = getColumnIndexOrThrow(_stmt, "acct")
        val _columnIndexOfAvatarURL: Int = getColumnIndexOrThrow(_stmt, "avatarURL")
        val _result: MutableList<CompteEntitat> = mutableListOf()
        // step returns false when the rows run out, so an empty table yields an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: CompteEntitat
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInstancia: String
          _tmpInstancia = _stmt.getText(_columnIndexOfInstancia)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpAcct: String
          _tmpAcct = _stmt.getText(_columnIndexOfAcct)
          val _tmpAvatarURL: String?
          if (_stmt.isNull(_columnIndexOfAvatarURL)) {
            _tmpAvatarURL = null
          } else {
            _tmpAvatarURL = _stmt.getText(_columnIndexOfAvatarURL)
          }
          _item = CompteEntitat(_tmpId,_tmpInstancia,_tmpAccountId,_tmpUsername,_tmpAcct,_tmpAvatarURL)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun tots(): List<CompteEntitat> {
    val _sql: String = "SELECT * FROM comptes ORDER BY acct"
    // Read-only and outside a transaction, with the same row mapping as observaTots but returning
    // one snapshot instead of a stream.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInstancia: Int = getColumnIndexOrThrow(_stmt, "instancia")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfAcct: Int = getColumnIndexOrThrow(_stmt, "acct")
        val _columnIndexOfAvatarURL: Int = getColumnIndexOrThrow(_stmt, "avatarURL")
        val _result: MutableList<CompteEntitat> = mutableListOf()
        while (_stmt.step()) {
          val _item: CompteEntitat
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInstancia: String
          _tmpInstancia = _stmt.getText(_columnIndexOfInstancia)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpAcct: String
          _tmpAcct = _stmt.getText(_columnIndexOfAcct)
          val _tmpAvatarURL: String?
          if (_stmt.isNull(_columnIndexOfAvatarURL)) {
            _tmpAvatarURL = null
          } else {
            _tmpAvatarURL = _stmt.getText(_columnIndexOfAvatarURL)
          }
          _item = CompteEntitat(_tmpId,_tmpInstancia,_tmpAccountId,_tmpUsername,_tmpAcct,_tmpAvatarURL)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun perID(compteID: String): CompteEntitat? {
    // The id is bound as a parameter rather than pasted into the SQL, so characters such as "|" or
    // quotes in it match literally.
    val _sql: String = "SELECT * FROM comptes WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Index 1 is the single placeholder in the WHERE clause.
        _stmt.bindText(_argIndex, compteID)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInstancia: Int = getColumnIndexOrThrow(_stmt, "instancia")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfAcct: Int = getColumnIndexOrThrow(_stmt, "acct")
        val _columnIndexOfAvatarURL: Int = getColumnIndexOrThrow(_stmt, "avatarURL")
        val _result: CompteEntitat?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInstancia: String
          _tmpInstancia = _stmt.getText(_columnIndexOfInstancia)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpAcct: String
          _tmpAcct = _stmt.getText(_columnIndexOfAcct)
          val _tmpAvatarURL: String?
          if (_stmt.isNull(_columnIndexOfAvatarURL)) {
            _tmpAvatarURL = null
          } else {
            _tmpAvatarURL = _stmt.getText(_columnIndexOfAvatarURL)
          }
          _result = CompteEntitat(_tmpId,_tmpInstancia,_tmpAccountId,_tmpUsername,_tmpAcct,_tmpAvatarURL)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write in a transaction, and deleting an id that is not stored changes nothing and
   * raises no error.
   */
  public override suspend fun esborra(compteID: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM comptes WHERE id = ?"
    // use closes the statement after step, including when step throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, compteID)
      // A DELETE yields no rows, so the result of step is not needed.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every column of CompteEntitat maps straight to text, so no type converter is
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
