/*
 * Implements the Room database over four SQLite tables: accounts (comptes), cached statuses
 * (tuts_en_cache), per-timeline state (estats_de_timeline) and tag lists (llistes_etiquetes). The
 * last three reference comptes through foreign keys that cascade on delete. The open delegate
 * builds the schema on a new database, turns on foreign keys and starts invalidation tracking
 * whenever a connection opens, and checks during validation that each table read back from SQLite
 * matches the expected columns, keys and indices. The three DAO accessors return lazily built
 * implementations bound to this instance. The table names are repeated in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so these five
 * places must stay in step when a table changes.
 */
package cat.spla.tuts.sistema.dades

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import cat.spla.tuts.sistema.comptes.ComptesDao
import cat.spla.tuts.sistema.comptes.ComptesDao_Impl
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BaseDadesTuts_Impl : BaseDadesTuts() {
  /**
   * Built on the first call to comptesDao() and reused afterwards; Kotlin's default lazy is
   * synchronized, so concurrent first calls still produce one instance.
   */
  private val _comptesDao: Lazy<ComptesDao> = lazy {
    ComptesDao_Impl(this)
  }

  /**
   * Same lazy, single-instance pattern as _comptesDao, served by cacheDao().
   */
  private val _cacheDao: Lazy<CacheDao> = lazy {
    CacheDao_Impl(this)
  }

  /**
   * Same lazy, single-instance pattern, served by llistesDEtiquetesDao().
   */
  private val _llistesDEtiquetesDao: Lazy<LlistesDEtiquetesDao> = lazy {
    LlistesDEtiquetesDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first string literal is the same one written into room_master_table at the end of
    // createAllTables, so changing one without the other puts them out of step.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "ffc3b0c8a57062a82e39c8558ad90f7c", "45bc9215ff9850ad011c843f21a91b19") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `comptes` (`id` TEXT NOT NULL, `instancia` TEXT NOT NULL, `accountId` TEXT NOT NULL, `username` TEXT NOT NULL, `acct` TEXT NOT NULL, `avatarURL` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tuts_en_cache` (`id` TEXT NOT NULL, `compteID` TEXT NOT NULL, `tipusTimeline` TEXT NOT NULL, `idNumeric` INTEGER, `statusJson` TEXT NOT NULL, `desatEl` INTEGER NOT NULL, PRIMARY KEY(`id`, `compteID`, `tipusTimeline`), FOREIGN KEY(`compteID`) REFERENCES `comptes`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Covers the compteID plus tipusTimeline filter that CacheDao queries such as carrega,
        // compta and retallaAlLimit apply.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tuts_en_cache_compteID_tipusTimeline` ON `tuts_en_cache` (`compteID`, `tipusTimeline`)")
        // One row per account and timeline. Every state column except actualitzatEl accepts NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `estats_de_timeline` (`compteID` TEXT NOT NULL, `tipusTimeline` TEXT NOT NULL, `posicioScroll` TEXT, `idDarrerTutVist` TEXT, `desplacamentDarrerTutVist` INTEGER, `dataDarrerTutVist` INTEGER, `pendentsJson` TEXT, `actualitzatEl` INTEGER NOT NULL, PRIMARY KEY(`compteID`, `tipusTimeline`), FOREIGN KEY(`compteID`) REFERENCES `comptes`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Here id alone is the primary key, so a list id is unique across all accounts, unlike in
        // tuts_en_cache.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `llistes_etiquetes` (`id` TEXT NOT NULL, `compteID` TEXT NOT NULL, `titol` TEXT NOT NULL, `etiquetaPrimaria` TEXT NOT NULL, `filtresJson` TEXT NOT NULL, `creadaEl` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`compteID`) REFERENCES `comptes`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_llistes_etiquetes_compteID` ON `llistes_etiquetes` (`compteID`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row with this fixed id, so rerunning it overwrites
        // rather than duplicates.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ffc3b0c8a57062a82e39c8558ad90f7c')")
      }

      // Drops only the four app tables; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `comptes`")
        connection.execSQL("DROP TABLE IF EXISTS `tuts_en_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `estats_de_timeline`")
        connection.execSQL("DROP TABLE IF EXISTS `llistes_etiquetes`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Starts change tracking for the tables named in createInvalidationTracker.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step on this connection.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks tables in a fixed order: comptes, tuts_en_cache, estats_de_timeline,
      // llistes_etiquetes. The first table whose stored TableInfo differs returns a failed result
      // carrying expected and found descriptions, and the tables after it are not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsComptes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The fourth argument is the column's position in the primary key, with 0 for columns
        // outside it; here id is position 1 of a one-column key.
        _columnsComptes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsComptes.put("instancia", TableInfo.Column("instancia", "TEXT", true, 0, null, 1))
        _columnsComptes.put("accountId", TableInfo.Column("accountId", "TEXT", true, 0, null, 1))
        _columnsComptes.put("username", TableInfo.Column("username", "TEXT", true, 0, null, 1))
        _columnsComptes.put("acct", TableInfo.Column("acct", "TEXT", true, 0, null, 1))
        // avatarURL is the only column whose notNull flag is false, matching the CREATE TABLE
        // statement.
        _columnsComptes.put("avatarURL", TableInfo.Column("avatarURL", "TEXT", false, 0, null, 1))
        val _foreignKeysComptes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesComptes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoComptes: TableInfo = TableInfo("comptes", _columnsComptes, _foreignKeysComptes,
            _indicesComptes)
        val _existingComptes: TableInfo = TableInfo.read(connection, "comptes")
        if (!_infoComptes.equals(_existingComptes)) {
          return ValidationResult(false, """
              |comptes(cat.spla.tuts.sistema.comptes.CompteEntitat).
              | Expected:
              |""".trimMargin() + _infoComptes + """
              |
              | Found:
              |""".trimMargin() + _existingComptes)
        }
        val _columnsCache: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCache.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        // Positions 1, 2 and 3 follow the PRIMARY KEY(id, compteID, tipusTimeline) order. Listing
        // them in another order would make validation fail against a table built by
        // createAllTables.
        _columnsCache.put("compteID", TableInfo.Column("compteID", "TEXT", true, 2, null, 1))
        _columnsCache.put("tipusTimeline", TableInfo.Column("tipusTimeline", "TEXT", true, 3, null,
            1))
        _columnsCache.put("idNumeric", TableInfo.Column("idNumeric", "INTEGER", false, 0, null, 1))
        _columnsCache.put("statusJson", TableInfo.Column("statusJson", "TEXT", true, 0, null, 1))
        _columnsCache.put("desatEl", TableInfo.Column("desatEl", "INTEGER", true, 0, null, 1))
        val _foreignKeysCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are the referenced table, ON DELETE action, ON UPDATE action, local columns
        // and referenced columns; they must match the FOREIGN KEY clause in the CREATE TABLE
        // statement.
        _foreignKeysCache.add(TableInfo.ForeignKey("comptes", "CASCADE", "NO ACTION",
            listOf("compteID"), listOf("id")))
        val _indicesCache: MutableSet<TableInfo.Index> = mutableSetOf()
        // false marks the index as non-unique; each listed column is ordered ascending.
        _indicesCache.add(TableInfo.Index("index_tuts_en_cache_compteID_tipusTimeline", false,
            listOf("compteID", "tipusTimeline"), listOf("ASC", "ASC")))
        val _infoCache: TableInfo = TableInfo("tuts_en_cache", _columnsCache, _foreignKeysCache,
            _indicesCache)
        val _existingCache: TableInfo = TableInfo.read(connection, "tuts_en_cache")
        if (!_infoCache.equals(_existingCache)) {
          return ValidationResult(false, """
              |tuts_en_cache(cat.spla.tuts.sistema.dades.TutEnCache).
              | Expected:
              |""".trimMargin() + _infoCache + """
              |
              | Found:
              |""".trimMargin() + _existingCache)
        }
        val _columnsEstats: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // In this table the key starts at compteID, so it gets position 1 and tipusTimeline gets
        // 2.
        _columnsEstats.put("compteID", TableInfo.Column("compteID", "TEXT", true, 1, null, 1))
        _columnsEstats.put("tipusTimeline", TableInfo.Column("tipusTimeline", "TEXT", true, 2, null,
            1))
        _columnsEstats.put("posicioScroll", TableInfo.Column("posicioScroll", "TEXT", false, 0,
            null, 1))
        _columnsEstats.put("idDarrerTutVist", TableInfo.Column("idDarrerTutVist", "TEXT", false, 0,
            null, 1))
        _columnsEstats.put("desplacamentDarrerTutVist",
            TableInfo.Column("desplacamentDarrerTutVist", "INTEGER", false, 0, null, 1))
        _columnsEstats.put("dataDarrerTutVist", TableInfo.Column("dataDarrerTutVist", "INTEGER",
            false, 0, null, 1))
        _columnsEstats.put("pendentsJson", TableInfo.Column("pendentsJson", "TEXT", false, 0, null,
            1))
        _columnsEstats.put("actualitzatEl", TableInfo.Column("actualitzatEl", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysEstats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysEstats.add(TableInfo.ForeignKey("comptes", "CASCADE", "NO ACTION",
            listOf("compteID"), listOf("id")))
        // The set stays empty because estats_de_timeline has no CREATE INDEX of its own.
        val _indicesEstats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEstats: TableInfo = TableInfo("estats_de_timeline", _columnsEstats,
            _foreignKeysEstats, _indicesEstats)
        val _existingEstats: TableInfo = TableInfo.read(connection, "estats_de_timeline")
        if (!_infoEstats.equals(_existingEstats)) {
          return ValidationResult(false, """
              |estats_de_timeline(cat.spla.tuts.sistema.dades.EstatDeTimeline).
              | Expected:
              |""".trimMargin() + _infoEstats + """
              |
              | Found:
              |""".trimMargin() + _existingEstats)
        }
        val _columnsLlistes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsLlistes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        // compteID has position 0 here because llistes_etiquetes is keyed by id alone.
        _columnsLlistes.put("compteID", TableInfo.Column("compteID", "TEXT", true, 0, null, 1))
        _columnsLlistes.put("titol", TableInfo.Column("titol", "TEXT", true, 0, null, 1))
        _columnsLlistes.put("etiquetaPrimaria", TableInfo.Column("etiquetaPrimaria", "TEXT", true,
            0, null, 1))
        _columnsLlistes.put("filtresJson", TableInfo.Column("filtresJson", "TEXT", true, 0, null, 1))
        _columnsLlistes.put("creadaEl", TableInfo.Column("creadaEl", "INTEGER", true, 0, null, 1))
        val _foreignKeysLlistes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysLlistes.add(TableInfo.ForeignKey("comptes", "CASCADE", "NO ACTION",
            listOf("compteID"), listOf("id")))
        val _indicesLlistes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLlistes.add(TableInfo.Index("index_llistes_etiquetes_compteID", false,
            listOf("compteID"), listOf("ASC")))
        val _infoLlistes: TableInfo = TableInfo("llistes_etiquetes", _columnsLlistes,
            _foreignKeysLlistes, _indicesLlistes)
        val _existingLlistes: TableInfo = TableInfo.read(connection, "llistes_etiquetes")
        if (!_infoLlistes.equals(_existingLlistes)) {
          return ValidationResult(false, """
              |llistes_etiquetes(cat.spla.tuts.sistema.dades.LlistaDEtiquetesEntitat).
              | Expected:
              |""".trimMargin() + _infoLlistes + """
              |
              | Found:
              |""".trimMargin() + _existingLlistes)
        }
        // Reached only when all four tables match their expected descriptions.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty, so tracking covers only the four plain tables passed below.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "comptes", "tuts_en_cache",
        "estats_de_timeline", "llistes_etiquetes")
  }

  public override fun clearAllTables() {
    // true tells Room that foreign keys are present; three tables reference comptes.
    super.performClear(true, "comptes", "tuts_en_cache", "estats_de_timeline", "llistes_etiquetes")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Maps each DAO interface to the converter classes its implementation reports.
    _typeConvertersMap.put(ComptesDao::class, ComptesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CacheDao::class, CacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LlistesDEtiquetesDao::class, LlistesDEtiquetesDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set: no auto-migration specs are used.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // Returns an empty list: no automatic migrations are supplied.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same instance on every call, created on the first one.
   */
  public override fun comptesDao(): ComptesDao = _comptesDao.value

  public override fun cacheDao(): CacheDao = _cacheDao.value

  public override fun llistesDEtiquetesDao(): LlistesDEtiquetesDao = _llistesDEtiquetesDao.value
}
