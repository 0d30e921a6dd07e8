/*
 * Keeps a local SQLite cache of TutEnCache rows and one EstatDeTimeline row per account and
 * timeline type, stored in the tables tuts_en_cache and estats_de_timeline. Writes go either
 * through adapter objects built once at construction (insert-or-ignore and upsert) or through
 * hand-bound DELETE statements, and each write runs through performSuspending with the transaction
 * flag set. Reads run read-only, bind their arguments by 1-based position, map result columns by
 * name and close the statement in a finally block. carrega and retallaAlLimit share the ordering
 * idNumeric DESC, id DESC, so trimming keeps exactly the rows that loading would return first.
 */
package cat.spla.tuts.sistema.dades

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Holds no state besides the database handle and the three adapters; each call prepares its
 * statement on the connection that performSuspending supplies and releases it before returning.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class CacheDao_Impl(
  private val db: RoomDatabase,
) : CacheDao {
  /**
   * Used only by insereixSiNoHiSon; unlike the upsert adapter below it never changes a row that
   * already exists.
   */
  private val insertAdapterOfTutEnCache: EntityInsertAdapter<TutEnCache> = object :
      EntityInsertAdapter<TutEnCache>() {
    // OR IGNORE makes SQLite skip a row whose key (id, compteID, tipusTimeline, per the update
    // below) already exists, without raising an error, so the stored copy stays as it was.
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `tuts_en_cache` (`id`,`compteID`,`tipusTimeline`,`idNumeric`,`statusJson`,`desatEl`) VALUES (?,?,?,?,?,?)"

    // Positions 1 to 6 follow the column list in createQuery; reordering one without the other
    // would write values into the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: TutEnCache) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.compteID)
      statement.bindText(3, entity.tipusTimeline)
      // A missing numeric id is stored as SQL NULL, which sorts after every number under the DESC
      // ordering used by carrega and retallaAlLimit.
      val _tmpIdNumeric: Long? = entity.idNumeric
      if (_tmpIdNumeric == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmpIdNumeric)
      }
      statement.bindText(5, entity.statusJson)
      statement.bindLong(6, entity.desatEl)
    }
  }

  /**
   * Room's upsert adapter first runs the plain insert below; when that fails on the unique key it
   * runs the update for the same entity instead.
   */
  private val upsertAdapterOfTutEnCache: EntityUpsertAdapter<TutEnCache> = EntityUpsertAdapter<TutEnCache>(
      entityInsertAdapter = object : EntityInsertAdapter<TutEnCache>() {
        // No conflict clause here, so a duplicate key raises the constraint error that the upsert
        // adapter relies on to switch to the update.
        protected override fun createQuery(): String =
            "INSERT INTO `tuts_en_cache` (`id`,`compteID`,`tipusTimeline`,`idNumeric`,`statusJson`,`desatEl`) VALUES (?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: TutEnCache) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.compteID)
          statement.bindText(3, entity.tipusTimeline)
          val _tmpIdNumeric: Long? = entity.idNumeric
          if (_tmpIdNumeric == null) {
            statement.bindNull(4)
          } else {
            statement.bindLong(4, _tmpIdNumeric)
          }
          statement.bindText(5, entity.statusJson)
          statement.bindLong(6, entity.desatEl)
        }
      },
      updateAdapter = object : EntityDeleteOrUpdateAdapter<TutEnCache>() {
        // The WHERE clause matches the three-column key; SET also rewrites the key columns, but
        // with the values that were just matched, so the key does not change.
        protected override fun createQuery(): String =
            "UPDATE `tuts_en_cache` SET `id` = ?,`compteID` = ?,`tipusTimeline` = ?,`idNumeric` = ?,`statusJson` = ?,`desatEl` = ? WHERE `id` = ? AND `compteID` = ? AND `tipusTimeline` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: TutEnCache) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.compteID)
          statement.bindText(3, entity.tipusTimeline)
          val _tmpIdNumeric: Long? = entity.idNumeric
          if (_tmpIdNumeric == null) {
            statement.bindNull(4)
          } else {
            statement.bindLong(4, _tmpIdNumeric)
          }
          statement.bindText(5, entity.statusJson)
          statement.bindLong(6, entity.desatEl)
          // Positions 7 to 9 repeat the key values for the WHERE clause, after the six SET values.
          statement.bindText(7, entity.id)
          statement.bindText(8, entity.compteID)
          statement.bindText(9, entity.tipusTimeline)
        }
      }
  )

  /**
   * The state table is keyed by compteID and tipusTimeline alone, so each account and timeline
   * pair has at most one state row.
   */
  private val upsertAdapterOfEstatDeTimeline: EntityUpsertAdapter<EstatDeTimeline> =
      EntityUpsertAdapter<EstatDeTimeline>(
      entityInsertAdapter = object : EntityInsertAdapter<EstatDeTimeline>() {
        protected override fun createQuery(): String =
            "INSERT INTO `estats_de_timeline` (`compteID`,`tipusTimeline`,`posicioScroll`,`idDarrerTutVist`,`desplacamentDarrerTutVist`,`dataDarrerTutVist`,`pendentsJson`,`actualitzatEl`) VALUES (?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: EstatDeTimeline) {
          statement.bindText(1, entity.compteID)
          statement.bindText(2, entity.tipusTimeline)
          val _tmpPosicioScroll: String? = entity.posicioScroll
          if (_tmpPosicioScroll == null) {
            statement.bindNull(3)
          } else {
            statement.bindText(3, _tmpPosicioScroll)
          }
          val _tmpIdDarrerTutVist: String? = entity.idDarrerTutVist
          if (_tmpIdDarrerTutVist == null) {
            statement.bindNull(4)
          } else {
            statement.bindText(4, _tmpIdDarrerTutVist)
          }
          val _tmpDesplacamentDarrerTutVist: Int? = entity.desplacamentDarrerTutVist
          if (_tmpDesplacamentDarrerTutVist == null) {
            statement.bindNull(5)
          } else {
            // The Int offset is widened to Long for binding; estat narrows it back with toInt when
            // reading.
            statement.bindLong(5, _tmpDesplacamentDarrerTutVist.toLong())
          }
          val _tmpDataDarrerTutVist: Long? = entity.dataDarrerTutVist
          if (_tmpDataDarrerTutVist == null) {
            statement.bindNull(6)
          } else {
            statement.bindLong(6, _tmpDataDarrerTutVist)
          }
          val _tmpPendentsJson: String? = entity.pendentsJson
          if (_tmpPendentsJson == null) {
            statement.bindNull(7)
          } else {
            statement.bindText(7, _tmpPendentsJson)
          }
          // actualitzatEl is non-null and always bound as a number, unlike the five nullable
          // columns before it.
          statement.bindLong(8, entity.actualitzatEl)
        }
      },
      updateAdapter = object : EntityDeleteOrUpdateAdapter<EstatDeTimeline>() {
        protected override fun createQuery(): String =
            "UPDATE `estats_de_timeline` SET `compteID` = ?,`tipusTimeline` = ?,`posicioScroll` = ?,`idDarrerTutVist` = ?,`desplacamentDarrerTutVist` = ?,`dataDarrerTutVist` = ?,`pendentsJson` = ?,`actualitzatEl` = ? WHERE `compteID` = ? AND `tipusTimeline` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: EstatDeTimeline) {
          statement.bindText(1, entity.compteID)
          statement.bindText(2, entity.tipusTimeline)
          val _tmpPosicioScroll: String? = entity.posicioScroll
          if (_tmpPosicioScroll == null) {
            statement.bindNull(3)
          } else {
            statement.bindText(3, _tmpPosicioScroll)
          }
          val _tmpIdDarrerTutVist: String? = entity.idDarrerTutVist
          if (_tmpIdDarrerTutVist == null) {
            statement.bindNull(4)
          } else {
            statement.bindText(4, _tmpIdDarrerTutVist)
          }
          val _tmpDesplacamentDarrerTutVist: Int? = entity.desplacamentDarrerTutVist
          if (_tmpDesplacamentDarrerTutVist == null) {
            statement.bindNull(5)
          } else {
            statement.bindLong(5, _tmpDesplacamentDarrerTutVist.toLong())
          }
          val _tmpDataDarrerTutVist: Long? = entity.dataDarrerTutVist
          if (_tmpDataDarrerTutVist == null) {
            statement.bindNull(6)
          } else {
            statement.bindLong(6, _tmpDataDarrerTutVist)
          }
          val _tmpPendentsJson: String? = entity.pendentsJson
          if (_tmpPendentsJson == null) {
            statement.bindNull(7)
          } else {
            statement.bindText(7, _tmpPendentsJson)
          }
          statement.bindLong(8, entity.actualitzatEl)
          // Positions 9 and 10 are the key values for the WHERE clause.
          statement.bindText(9, entity.compteID)
          statement.bindText(10, entity.tipusTimeline)
        }
      }
  )

  /**
   * Inserts the whole list inside one write transaction; rows already cached keep their old
   * statusJson and desatEl. Example: cached ids A and B, input A and C, result A (old content), B
   * and C.
   */
  public override suspend fun insereixSiNoHiSon(files: List<TutEnCache>): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfTutEnCache.insert(_connection, files)
  }

  /**
   * Replaces existing rows wholesale and inserts new ones, so statusJson and desatEl always end up
   * as in the input list.
   */
  public override suspend fun desa(files: List<TutEnCache>): Unit = performSuspending(db, false,
      true) { _connection ->
    upsertAdapterOfTutEnCache.upsert(_connection, files)
  }

  /**
   * Overwrites every column of the stored state; a null field in estat clears the saved value
   * rather than keeping the old one.
   */
  public override suspend fun desaEstat(estat: EstatDeTimeline): Unit = performSuspending(db, false,
      true) { _connection ->
    upsertAdapterOfEstatDeTimeline.upsert(_connection, estat)
  }

  /**
   * Returns at most limit rows of one account and timeline, newest first by numeric id, with text
   * id breaking ties and rows without a numeric id last. Example: idNumeric 9, NULL, 12 with limit
   * 2 gives 12, 9.
   */
  public override suspend fun carrega(
    compteID: String,
    tipusTimeline: String,
    limit: Int,
  ): List<TutEnCache> {
    val _sql: String = """
        |
        |        SELECT * FROM tuts_en_cache
        |        WHERE compteID = ? AND tipusTimeline = ?
        |        ORDER BY idNumeric DESC, id DESC
        |        LIMIT ?
        |        
        """.trimMargin()
    // The first flag marks the read as read-only and the second runs it without a transaction.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        _stmt.bindText(_argIndex, tipusTimeline)
        _argIndex = 3
        // limit 0 returns an empty list; SQLite treats a negative LIMIT as no limit.
        _stmt.bindLong(_argIndex, limit.toLong())
        // SELECT * gives no fixed column order, so each column is looked up by name; a missing
        // column makes the lookup throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCompteID: Int = getColumnIndexOrThrow(_stmt, "compteID")
        val _columnIndexOfTipusTimeline: Int = getColumnIndexOrThrow(_stmt, "tipusTimeline")
        val _columnIndexOfIdNumeric: Int = getColumnIndexOrThrow(_stmt, "idNumeric")
        val _columnIndexOfStatusJson: Int = getColumnIndexOrThrow(_stmt, "statusJson")
        val _columnIndexOfDesatEl: Int = getColumnIndexOrThrow(_stmt, "desatEl")
        val _result: MutableList<TutEnCache> = mutableListOf()
        while (_stmt.step()) {
          val _item: TutEnCache
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCompteID: String
          _tmpCompteID = _stmt.getText(_columnIndexOfCompteID)
          val _tmpTipusTimeline: String
          _tmpTipusTimeline = _stmt.getText(_columnIndexOfTipusTimeline)
          // idNumeric is the only nullable column of this table, so it alone is checked with
          // isNull before reading.
          val _tmpIdNumeric: Long?
          if (_stmt.isNull(_columnIndexOfIdNumeric)) {
            _tmpIdNumeric = null
          } else {
            _tmpIdNumeric = _stmt.getLong(_columnIndexOfIdNumeric)
          }
          val _tmpStatusJson: String
          _tmpStatusJson = _stmt.getText(_columnIndexOfStatusJson)
          val _tmpDesatEl: Long
          _tmpDesatEl = _stmt.getLong(_columnIndexOfDesatEl)
          _item = TutEnCache(_tmpId,_tmpCompteID,_tmpTipusTimeline,_tmpIdNumeric,_tmpStatusJson,_tmpDesatEl)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a list because the same id can be cached once per timeline type; each entry is that
   * row's statusJson, and an unknown id gives an empty list.
   */
  public override suspend fun jsonPerID(compteID: String, idTut: String): List<String> {
    val _sql: String = """
        |
        |        SELECT statusJson FROM tuts_en_cache
        |        WHERE compteID = ? AND id = ?
        |        
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        _stmt.bindText(_argIndex, idTut)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is statusJson, the only selected column, so no lookup by name is needed.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every cached row of the account across all timeline types, in no guaranteed order.
   */
  public override suspend fun totDelCompte(compteID: String): List<TutEnCache> {
    val _sql: String = "SELECT * FROM tuts_en_cache WHERE compteID = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCompteID: Int = getColumnIndexOrThrow(_stmt, "compteID")
        val _columnIndexOfTipusTimeline: Int = getColumnIndexOrThrow(_stmt, "tipusTimeline")
        val _columnIndexOfIdNumeric: Int = getColumnIndexOrThrow(_stmt, "idNumeric")
        val _columnIndexOfStatusJson: Int = getColumnIndexOrThrow(_stmt, "statusJson")
        val _columnIndexOfDesatEl: Int = getColumnIndexOrThrow(_stmt, "desatEl")
        val _result: MutableList<TutEnCache> = mutableListOf()
        while (_stmt.step()) {
          val _item: TutEnCache
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCompteID: String
          _tmpCompteID = _stmt.getText(_columnIndexOfCompteID)
          val _tmpTipusTimeline: String
          _tmpTipusTimeline = _stmt.getText(_columnIndexOfTipusTimeline)
          val _tmpIdNumeric: Long?
          if (_stmt.isNull(_columnIndexOfIdNumeric)) {
            _tmpIdNumeric = null
          } else {
            _tmpIdNumeric = _stmt.getLong(_columnIndexOfIdNumeric)
          }
          val _tmpStatusJson: String
          _tmpStatusJson = _stmt.getText(_columnIndexOfStatusJson)
          val _tmpDesatEl: Long
          _tmpDesatEl = _stmt.getLong(_columnIndexOfDesatEl)
          _item = TutEnCache(_tmpId,_tmpCompteID,_tmpTipusTimeline,_tmpIdNumeric,_tmpStatusJson,_tmpDesatEl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds rows of the account, other than the post itself, whose statusJson contains idTut as a
   * substring. LIKE applies its own matching rules, so a % or _ inside idTut acts as a wildcard,
   * and ASCII letters match regardless of case.
   */
  public override suspend fun candidatesQueAnomenen(compteID: String, idTut: String): List<TutEnCache> {
    val _sql: String = """
        |
        |        SELECT * FROM tuts_en_cache
        |        WHERE compteID = ? AND id != ? AND statusJson LIKE '%' || ? || '%'
        |        
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        _stmt.bindText(_argIndex, idTut)
        _argIndex = 3
        // idTut is bound twice: position 2 for the exclusion and position 3 for the substring
        // pattern.
        _stmt.bindText(_argIndex, idTut)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCompteID: Int = getColumnIndexOrThrow(_stmt, "compteID")
        val _columnIndexOfTipusTimeline: Int = getColumnIndexOrThrow(_stmt, "tipusTimeline")
        val _columnIndexOfIdNumeric: Int = getColumnIndexOrThrow(_stmt, "idNumeric")
        val _columnIndexOfStatusJson: Int = getColumnIndexOrThrow(_stmt, "statusJson")
        val _columnIndexOfDesatEl: Int = getColumnIndexOrThrow(_stmt, "desatEl")
        val _result: MutableList<TutEnCache> = mutableListOf()
        while (_stmt.step()) {
          val _item: TutEnCache
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCompteID: String
          _tmpCompteID = _stmt.getText(_columnIndexOfCompteID)
          val _tmpTipusTimeline: String
          _tmpTipusTimeline = _stmt.getText(_columnIndexOfTipusTimeline)
          val _tmpIdNumeric: Long?
          if (_stmt.isNull(_columnIndexOfIdNumeric)) {
            _tmpIdNumeric = null
          } else {
            _tmpIdNumeric = _stmt.getLong(_columnIndexOfIdNumeric)
          }
          val _tmpStatusJson: String
          _tmpStatusJson = _stmt.getText(_columnIndexOfStatusJson)
          val _tmpDesatEl: Long
          _tmpDesatEl = _stmt.getLong(_columnIndexOfDesatEl)
          _item = TutEnCache(_tmpId,_tmpCompteID,_tmpTipusTimeline,_tmpIdNumeric,_tmpStatusJson,_tmpDesatEl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) yields one row even for an empty match, so the result is 0 rather than missing for an
   * account or timeline with no rows.
   */
  public override suspend fun compta(compteID: String, tipusTimeline: String): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM tuts_en_cache
        |        WHERE compteID = ? AND tipusTimeline = ?
        |        
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        _stmt.bindText(_argIndex, tipusTimeline)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // SQLite returns the count as a 64-bit value; toInt keeps only its low 32 bits.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the single state row for the pair, or null when none has been saved with desaEstat.
   */
  public override suspend fun estat(compteID: String, tipusTimeline: String): EstatDeTimeline? {
    val _sql: String = """
        |
        |        SELECT * FROM estats_de_timeline
        |        WHERE compteID = ? AND tipusTimeline = ?
        |        
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        _stmt.bindText(_argIndex, tipusTimeline)
        val _columnIndexOfCompteID: Int = getColumnIndexOrThrow(_stmt, "compteID")
        val _columnIndexOfTipusTimeline: Int = getColumnIndexOrThrow(_stmt, "tipusTimeline")
        val _columnIndexOfPosicioScroll: Int = getColumnIndexOrThrow(_stmt, "posicioScroll")
        val _columnIndexOfIdDarrerTutVist: Int = getColumnIndexOrThrow(_stmt, "idDarrerTutVist")
        val _columnIndexOfDesplacamentDarrerTutVist: Int = getColumnIndexOrThrow(_stmt, "desplacamentDarrerTutVist")
        val _columnIndexOfDataDarrerTutVist: Int = getColumnIndexOrThrow(_stmt, "dataDarrerTutVist")
        val _columnIndexOfPendentsJson: Int = getColumnIndexOrThrow(_stmt, "pendentsJson")
        val _columnIndexOfActualitzatEl: Int = getColumnIndexOrThrow(_stmt, "actualitzatEl")
        val _result: EstatDeTimeline?
        if (_stmt.step()) {
          val _tmpCompteID: String
          _tmpCompteID = _stmt.getText(_columnIndexOfCompteID)
          val _tmpTipusTimeline: String
          _tmpTipusTimeline = _stmt.getText(_columnIndexOfTipusTimeline)
          val _tmpPosicioScroll: String?
          if (_stmt.isNull(_columnIndexOfPosicioScroll)) {
            _tmpPosicioScroll = null
          } else {
            _tmpPosicioScroll = _stmt.getText(_columnIndexOfPosicioScroll)
          }
          val _tmpIdDarrerTutVist: String?
          if (_stmt.isNull(_columnIndexOfIdDarrerTutVist)) {
            _tmpIdDarrerTutVist = null
          } else {
            _tmpIdDarrerTutVist = _stmt.getText(_columnIndexOfIdDarrerTutVist)
          }
          val _tmpDesplacamentDarrerTutVist: Int?
          if (_stmt.isNull(_columnIndexOfDesplacamentDarrerTutVist)) {
            _tmpDesplacamentDarrerTutVist = null
          } else {
            // Stored as a 64-bit integer and narrowed to Int, mirroring the widening in the
            // adapters.
            _tmpDesplacamentDarrerTutVist = _stmt.getLong(_columnIndexOfDesplacamentDarrerTutVist).toInt()
          }
          val _tmpDataDarrerTutVist: Long?
          if (_stmt.isNull(_columnIndexOfDataDarrerTutVist)) {
            _tmpDataDarrerTutVist = null
          } else {
            _tmpDataDarrerTutVist = _stmt.getLong(_columnIndexOfDataDarrerTutVist)
          }
          val _tmpPendentsJson: String?
          if (_stmt.isNull(_columnIndexOfPendentsJson)) {
            _tmpPendentsJson = null
          } else {
            _tmpPendentsJson = _stmt.getText(_columnIndexOfPendentsJson)
          }
          val _tmpActualitzatEl: Long
          _tmpActualitzatEl = _stmt.getLong(_columnIndexOfActualitzatEl)
          _result = EstatDeTimeline(_tmpCompteID,_tmpTipusTimeline,_tmpPosicioScroll,_tmpIdDarrerTutVist,_tmpDesplacamentDarrerTutVist,_tmpDataDarrerTutVist,_tmpPendentsJson,_tmpActualitzatEl)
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
   * Deletes the rows of one account and timeline whose id is not in idsAMantenir. With an empty
   * list the clause becomes NOT IN (), which SQLite accepts and treats as true for every row, so
   * the whole timeline is cleared.
   */
  public override suspend fun esborraElsQueNoHiSon(
    compteID: String,
    tipusTimeline: String,
    idsAMantenir: List<String>,
  ) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        DELETE FROM tuts_en_cache\n")
    _stringBuilder.append("        WHERE compteID = ? AND tipusTimeline = ?\n")
    _stringBuilder.append("          AND id NOT IN (")
    val _inputSize: Int = idsAMantenir.size
    // One ? per kept id is appended, so the statement text depends on the list size; a very long
    // list can exceed SQLite's limit on bound parameters and make prepare fail.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        _stmt.bindText(_argIndex, tipusTimeline)
        _argIndex = 3
        // Ids fill positions 3 onward in list order, matching the placeholders appended after the
        // two fixed ones. Example: three ids bind at 3, 4 and 5.
        for (_item: String in idsAMantenir) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A DELETE produces no rows, so one step runs it to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps the limit newest rows of one account and timeline, using the same ordering as carrega,
   * and deletes the rest. Example: 250 rows with limit 200 delete the 50 lowest by idNumeric, rows
   * without one going first.
   */
  public override suspend fun retallaAlLimit(
    compteID: String,
    tipusTimeline: String,
    limit: Int,
  ) {
    // The subquery picks the ids to keep; the outer WHERE repeats the account and timeline filter
    // so rows of other timelines that share an id are not touched.
    val _sql: String = """
        |
        |        DELETE FROM tuts_en_cache
        |        WHERE compteID = ? AND tipusTimeline = ?
        |          AND id NOT IN (
        |              SELECT id FROM tuts_en_cache
        |              WHERE compteID = ? AND tipusTimeline = ?
        |              ORDER BY idNumeric DESC, id DESC
        |              LIMIT ?
        |          )
        |        
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        _stmt.bindText(_argIndex, tipusTimeline)
        _argIndex = 3
        // Positions 3 and 4 repeat the account and timeline for the subquery, and position 5 is
        // its LIMIT; with limit 0 every row of the pair is deleted.
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 4
        _stmt.bindText(_argIndex, tipusTimeline)
        _argIndex = 5
        _stmt.bindLong(_argIndex, limit.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the post from every timeline type of the account, since tipusTimeline is not part of
   * the filter.
   */
  public override suspend fun esborraPerID(compteID: String, idTut: String) {
    val _sql: String = "DELETE FROM tuts_en_cache WHERE compteID = ? AND id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        _stmt.bindText(_argIndex, idTut)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same placeholder scheme as esborraElsQueNoHiSon, but with IN: an empty ids list gives IN (),
   * which matches nothing, so nothing is deleted.
   */
  public override suspend fun esborraPerIDs(compteID: String, ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM tuts_en_cache WHERE compteID = ? AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, compteID)
        _argIndex = 2
        // Ids start at position 2, right after compteID.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears rows of every account and timeline whose desatEl is strictly below abansDe; a row saved
   * exactly at abansDe stays.
   */
  public override suspend fun esborraAnteriorsA(abansDe: Long) {
    val _sql: String = "DELETE FROM tuts_en_cache WHERE desatEl < ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, abansDe)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the post table for all accounts; use closes the statement once step returns or throws.
   */
  public override suspend fun esborraTotsElsTuts(): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM tuts_en_cache"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Empties the state table for all accounts; cached posts are left untouched.
   */
  public override suspend fun esborraTotsElsEstats(): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM estats_de_timeline"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Neither table maps a column through a type converter, so the list of required converters is
   * empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
