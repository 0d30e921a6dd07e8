package cat.spla.tuts.sistema.dades

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import cat.spla.tuts.sistema.comptes.CompteEntitat
import cat.spla.tuts.sistema.comptes.ComptesDao

/**
 * Base de dades de CatTuts, amb arrel a la taula de comptes ([comptes]). Les taules
 * de cada compte hi pengen amb claus forànies en cascada: esborrar un compte
 * n’arrossega les dades.
 */
@Database(
    entities = [CompteEntitat::class, TutEnCache::class, EstatDeTimeline::class, LlistaDEtiquetesEntitat::class],
    version = 4,
    exportSchema = false,
)
abstract class BaseDadesTuts : RoomDatabase() {
    abstract fun comptesDao(): ComptesDao
    abstract fun cacheDao(): CacheDao
    abstract fun llistesDEtiquetesDao(): LlistesDEtiquetesDao

    companion object {
        /**
         * File name on disk; changing it opens a new empty database and leaves the old file
         * behind.
         */
        const val NOM = "tuts.db"

        @Volatile
        private var instancia: BaseDadesTuts? = null

        /**
         * Migració 1 → 2: la caché de tuts i l’estat de les línies de temps,
         * entitats noves. La taula de comptes es conserva, sense tocar una línia.
         */
        val MIGRACIO_1_2 = object : Migration(1, 2) {
            override fun migrate(connection: SQLiteConnection) {
                // Column names, types, nullability, keys and the index name must match what Room
                // derives from the entities, or schema validation fails when the database opens.
                connection.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS `tuts_en_cache` (
                            `id` TEXT NOT NULL, `compteID` TEXT NOT NULL,
                            `tipusTimeline` TEXT NOT NULL, `idNumeric` INTEGER,
                            `statusJson` TEXT NOT NULL, `desatEl` INTEGER NOT NULL,
                            PRIMARY KEY(`id`, `compteID`, `tipusTimeline`),
                            FOREIGN KEY(`compteID`) REFERENCES `comptes`(`id`)
                                ON UPDATE NO ACTION ON DELETE CASCADE
                        )
                    """.trimIndent()
                )
                // The index name follows Room's index_<table>_<columns> pattern, so the migrated
                // schema equals a freshly created one.
                connection.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                        "`index_tuts_en_cache_compteID_tipusTimeline` " +
                        "ON `tuts_en_cache` (`compteID`, `tipusTimeline`)"
                )
                connection.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS `estats_de_timeline` (
                            `compteID` TEXT NOT NULL, `tipusTimeline` TEXT NOT NULL,
                            `posicioScroll` TEXT, `idDarrerTutVist` TEXT,
                            `dataDarrerTutVist` INTEGER, `pendentsJson` TEXT,
                            `actualitzatEl` INTEGER NOT NULL,
                            PRIMARY KEY(`compteID`, `tipusTimeline`),
                            FOREIGN KEY(`compteID`) REFERENCES `comptes`(`id`)
                                ON UPDATE NO ACTION ON DELETE CASCADE
                        )
                    """.trimIndent()
                )
            }
        }

        /**
         * Migració 2 → 3: una columna nova, el desplaçament del tut més recent vist.
         */
        val MIGRACIO_2_3 = object : Migration(2, 3) {
            override fun migrate(connection: SQLiteConnection) {
                // Added as nullable: existing rows get NULL, and SQLite rejects ADD COLUMN NOT
                // NULL without a default.
                connection.execSQL(
                    "ALTER TABLE `estats_de_timeline` " +
                        "ADD COLUMN `desplacamentDarrerTutVist` INTEGER"
                )
            }
        }

        /**
         * Migració 3 → 4: les llistes d’etiquetes del compte, una entitat nova
         * amb un índex per comptes. Les taules existents es conserven.
         */
        val MIGRACIO_3_4 = object : Migration(3, 4) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS `llistes_etiquetes` (
                            `id` TEXT NOT NULL, `compteID` TEXT NOT NULL,
                            `titol` TEXT NOT NULL, `etiquetaPrimaria` TEXT NOT NULL,
                            `filtresJson` TEXT NOT NULL, `creadaEl` INTEGER NOT NULL,
                            PRIMARY KEY(`id`),
                            FOREIGN KEY(`compteID`) REFERENCES `comptes`(`id`)
                                ON UPDATE NO ACTION ON DELETE CASCADE
                        )
                    """.trimIndent()
                )
                // Indexes the foreign key column so cascading deletes from comptes don't scan the
                // whole table.
                connection.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_llistes_etiquetes_compteID` " +
                        "ON `llistes_etiquetes` (`compteID`)"
                )
            }
        }

        fun obten(context: Context): BaseDadesTuts = instancia ?: synchronized(this) {
            instancia ?: Room
                .databaseBuilder(
                    context.applicationContext,
                    BaseDadesTuts::class.java,
                    NOM
                )
                .addMigrations(MIGRACIO_1_2, MIGRACIO_2_3, MIGRACIO_3_4)
                .addCallback(ComprovaClausForanes)
                .build()
                .also { instancia = it }
        }

        /** Callback en obrir la base de dades; ara mateix no hi fa cap comprovació. */
        private object ComprovaClausForanes : RoomDatabase.Callback() {
            override fun onOpen(connection: SQLiteConnection) {
            }
        }
    }
}
