package cat.spla.tuts.sistema.dades

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Accés a les taules de tuts en cache i d'estats de timeline. */
@Dao
interface CacheDao {

    // ── tuts ────────────────────────────────────────────────────────────────

    @Query(
        "SELECT * FROM tuts_en_cache " +
        "WHERE compteID = :compteID AND tipusTimeline = :tipusTimeline " +
        "ORDER BY idNumeric DESC LIMIT :limit"
    )
    /**
     * Rows with a null idNumeric sort last under DESC, so they are the first to fall outside the
     * limit.
     */
    suspend fun carrega(compteID: String, tipusTimeline: String, limit: Int): List<TutEnCache>

    /**
     * A conflict on (id, compteID, tipusTimeline) replaces the whole stored row, including
     * statusJson and desatEl.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun desa(files: List<TutEnCache>)

    /** Insereix només els tuts que encara no existeixen al cache; no sobreescriu mai. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insereixSiNoHiSon(files: List<TutEnCache>)

    /**
     * The count covers one account and one timeline only.
     */
    @Query(
        "SELECT COUNT(*) FROM tuts_en_cache " +
        "WHERE compteID = :compteID AND tipusTimeline = :tipusTimeline"
    )
    suspend fun compta(compteID: String, tipusTimeline: String): Int

    /** Elimina els tuts de la timeline que no apareixen a [idsAMantenir]. */
    @Query(
        "DELETE FROM tuts_en_cache " +
        "WHERE compteID = :compteID AND tipusTimeline = :tipusTimeline " +
        "AND id NOT IN (:idsAMantenir)"
    )
    /**
     * If the list is empty, NOT IN () is true for every row, so the whole timeline for this
     * account is deleted.
     */
    suspend fun esborraElsQueNoHiSon(
        compteID: String, tipusTimeline: String, idsAMantenir: List<String>
    )

    /** Elimina els tuts anteriors a [abansDe]. */
    @Query("DELETE FROM tuts_en_cache WHERE idNumeric < :abansDe")
    suspend fun esborraAnteriorsA(abansDe: Long)

    /**
     * Manté als primers [limit] de la timeline (per `idNumeric` descendent) i elimina la resta.
     */
    @Query(
        "DELETE FROM tuts_en_cache " +
        "WHERE compteID = :compteID AND tipusTimeline = :tipusTimeline AND id NOT IN (" +
        "SELECT id FROM tuts_en_cache " +
        "WHERE compteID = :compteID AND tipusTimeline = :tipusTimeline " +
        "ORDER BY idNumeric DESC LIMIT :limit)"
    )
    /**
     * Null idNumeric rows sort last and are trimmed first. For example, 250 rows with a limit of
     * 200 deletes the 50 lowest. A limit of 0 deletes every row, and in SQLite a negative limit
     * keeps them all.
     */
    suspend fun retallaAlLimit(
        compteID: String, tipusTimeline: String, limit: Int
    )

    /** Elimina tots els tuts en cache de TOTES les timelines. */
    @Query("DELETE FROM tuts_en_cache")
    suspend fun esborraTotsElsTuts()

    /**
     * Devuelve los `statusJson` del tut [idTut] en cache para esta cuenta,
     * en todas las timelines.
     */
    @Query("SELECT statusJson FROM tuts_en_cache WHERE compteID = :compteID AND id = :idTut")
    suspend fun jsonPerID(compteID: String, idTut: String): List<String>

    /**
     * Devuelve todos los tuts en cache de esta cuenta, a través
     * de todas las timelines (home, local, etc.).
     */
    @Query("SELECT * FROM tuts_en_cache WHERE compteID = :compteID")
    suspend fun totDelCompte(compteID: String): List<TutEnCache>

    /** Esborra del caché els tuts d'aquest compte amb aquests [ids]. */
    @Query("DELETE FROM tuts_en_cache WHERE compteID = :compteID AND id IN (:ids)")
    suspend fun esborraPerIDs(compteID: String, ids: List<String>)

    /**
     * Esborra el tut amb aquest [idTut] i [compteID] de totes les timelines on s'hagi
     * desat.
     */
    @Query("DELETE FROM tuts_en_cache WHERE id = :idTut AND compteID = :compteID")
    suspend fun esborraPerID(compteID: String, idTut: String)

    // ── estats de timeline ──────────────────────────────────────────────────

    @Query(
        "SELECT * FROM estats_de_timeline " +
        "WHERE compteID = :compteID AND tipusTimeline = :tipusTimeline"
    )
    /**
     * The key is (compteID, tipusTimeline), so there is at most one row. The result is null when
     * no state has been saved yet.
     */
    suspend fun estat(compteID: String, tipusTimeline: String): EstatDeTimeline?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun desaEstat(estat: EstatDeTimeline)

    // ── cerca i purga ───────────────────────────────────────────────────────

    /**
     * Cerca candidats de merge per `compteID` + `id` (sense importar `tipusTimeline`).
     */
    @Query(
        "SELECT * FROM tuts_en_cache " +
        "WHERE compteID = :compteID AND id = :idTut"
    )
    /**
     * The same id can come back once per timeline where the tut was cached.
     */
    suspend fun candidatesQueAnomenen(compteID: String, idTut: String): List<TutEnCache>

    /** Esborra tots els estats de timeline de TOTS els comptes. */
    @Query("DELETE FROM estats_de_timeline")
    suspend fun esborraTotsElsEstats()
}
