package cat.spla.tuts.sistema.dades

import cat.spla.tuts.sistema.xarxa.jsonTuts
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.ordenatsISenseRepetits
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import javax.inject.Inject
import javax.inject.Singleton

// Memòria cau local dels tuts de cada línia de temps i del seu estat.
@Singleton
class GestorCache @Inject constructor(
    private val dao: CacheDao,
    // Es fa servir directament per a VACUUM i el checkpoint del WAL.
    private val baseDades: BaseDadesTuts
) {
    // Límit per defecte de tuts desats per línia de temps.
    companion object {
        const val LIMIT_PER_TIMELINE = 500
    }

    // Afegeix un lot de tuts a la cau i retalla la línia de temps al límit.
    suspend fun fusiona(tuts: List<Status>, compteID: String, tipus: TipusTimeline, limit: Int = LIMIT_PER_TIMELINE) {
        // A blank account stores nothing.
        if (compteID.isBlank()) return
        val files = withContext(Dispatchers.Default) { tuts.map { it.aFila(compteID, tipus) } }
        dao.insereixSiNoHiSon(files)
        // Trimming runs after the insert, so the new batch counts toward the limit.
        dao.retallaAlLimit(compteID, tipus.clau, limit)
    }

    // Deixa la cau d'una línia de temps igual que la llista donada (ordenada, sense repetits i limitada): esborra la resta i desa aquests.
    suspend fun sincronitza(tuts: List<Status>, compteID: String, tipus: TipusTimeline, limit: Int = LIMIT_PER_TIMELINE) {
        if (compteID.isBlank()) return
        // Sorting and removing duplicates happen before take(limit), so the limit counts distinct
        // tuts in their final order.
        val nets = tuts.ordenatsISenseRepetits().take(limit)
        val files = withContext(Dispatchers.Default) { nets.map { it.aFila(compteID, tipus) } }
        // Rows are deleted before saving, so rows left over from an earlier sync whose ids are not
        // in nets are gone. An empty list leaves the timeline empty.
        dao.esborraElsQueNoHiSon(compteID, tipus.clau, nets.map { it.id })
        dao.desa(files)
    }

    // Carrega els tuts desats d'una línia de temps. Buit si encara no se n'ha desat cap.
    suspend fun carrega(compteID: String, tipus: TipusTimeline, limit: Int = LIMIT_PER_TIMELINE): List<Status> {
        if (compteID.isBlank()) return emptyList()
        val files = dao.carrega(compteID, tipus.clau, limit)
        return withContext(Dispatchers.Default) {
            files.mapNotNull { fila ->
                try {
                    // Unreadable rows are skipped, so fewer than limit tuts may come back.
                    jsonTuts.decodeFromString(Status.serializer(), fila.statusJson)
                } catch (e: SerializationException) {
                    // Fila que no es pot llegir (esquema canviat o corrupta): se salta.
                    null
                }
            }
        }
    }

    // Actualitza les còpies desades d'aquest tut, tant les files pròpies com les còpies incrustades com a tut citat.
    suspend fun actualitza(tut: Status, compteID: String) {
        if (compteID.isBlank()) return
        // Files amb el mateix id que el tut, amb el JSON nou.
        val files = dao.totDelCompte(compteID).filter { it.id == tut.id }.map { fila ->
            fila.copy(
                statusJson = jsonTuts.encodeToString(Status.serializer(), tut),
                desatEl = ara()
            )
        }
        if (files.isNotEmpty()) dao.desa(files)
        actualitzaLesCopiesIncrustades(tut, compteID)
    }

    // Reescriu les files candidates que citen aquest tut (directament o dins el tut compartit).
    // El JSON es processa a Dispatchers.Default.
    private suspend fun actualitzaLesCopiesIncrustades(tut: Status, compteID: String) {
        val candidates = dao.candidatesQueAnomenen(compteID, tut.id)
        if (candidates.isEmpty()) return
        val files = withContext(Dispatchers.Default) {
            candidates.mapNotNull { fila ->
                val copia = try {
                    jsonTuts.decodeFromString(Status.serializer(), fila.statusJson)
                } catch (e: SerializationException) {
                    return@mapNotNull null // fila il·legible: se salta.
                }
                // Rows that don't quote this tut, directly or through the reblog, are dropped and
                // not rewritten.
                val copiaNova = copia.ambLaCitaActualitzada(tut) ?: return@mapNotNull null
                fila.copy(
                    statusJson = jsonTuts.encodeToString(Status.serializer(), copiaNova),
                    desatEl = ara()
                )
            }
        }
        if (files.isEmpty()) return
        dao.desa(files)
    }

    // Retorna una còpia amb el tut citat substituït per `actualitzat`, si el cita directament o dins el tut compartit; si no, null.
    internal fun Status.ambLaCitaActualitzada(actualitzat: Status): Status? {
        // The direct quote is checked first. If it matches, a quote inside the reblog is left as
        // it was.
        if (quote?.tutCitat?.takeIf { it.id == actualitzat.id } != null) {
            return copy(
                quote = quote.copy(tutCitat = actualitzat)
            )
        }
        if (reblog?.quote?.tutCitat?.takeIf { it.id == actualitzat.id } != null) {
            val nouReblog = reblog.copy(
                quote = reblog.quote.copy(tutCitat = actualitzat)
            )
            return copy(reblog = nouReblog)
        }
        return null
    }

    // Esborra el tut i les files que el tenen compartit.
    suspend fun esborraTut(idTut: String, compteID: String) {
        if (compteID.isBlank()) return
        dao.esborraPerID(compteID, idTut) // la fila del propi tut
        // Files que el tenen compartit (reblog amb aquest id).
        val filesQueLImpulsen = dao.totDelCompte(compteID).filter { fila ->
            try {
                jsonTuts.decodeFromString(Status.serializer(), fila.statusJson).reblog?.id == idTut
            } catch (e: SerializationException) {
                false
            }
        }
        if (filesQueLImpulsen.isEmpty()) return
        // The deleted rows are the reblog rows' own ids, not idTut.
        dao.esborraPerIDs(compteID, filesQueLImpulsen.map { it.id })
    }

    // Nombre de tuts desats d'una línia de temps.
    suspend fun compta(compteID: String, tipus: TipusTimeline): Int {
        if (compteID.isBlank()) return 0
        return dao.compta(compteID, tipus.clau)
    }
    // Borra files més antigues d'un nombre de dies determinat (7 dies per defecte)
    suspend fun netejaAnteriorsA(dies: Int = 7) {
        // dies * 86_400_000L is computed as a Long, so a large dies does not overflow Int. With
        // the default 7 days the threshold is ara() minus 604,800,000 ms.
        val llindar = ara() - dies * 86_400_000L
        dao.esborraAnteriorsA(llindar)
    }
    // Esborra tota la cau i compacta la base de dades.
    suspend fun netejaTot() {
        // Both tables are emptied before VACUUM so the freed pages can be reclaimed from the file.
        dao.esborraTotsElsEstats()
        dao.esborraTotsElsTuts()
        withContext(Dispatchers.IO) {
            // VACUUM allibera l'espai del fitxer; no pot anar dins una transacció.
            val bd = baseDades.openHelper.writableDatabase
            bd.execSQL("VACUUM")
            // Buida el WAL al fitxer principal.
            bd.query("PRAGMA wal_checkpoint(TRUNCATE)").use { it.moveToFirst() }
        }
    }

    // Estat desat d'una línia de temps, o null si el compte és buit.
    suspend fun estat(compteID: String, tipus: TipusTimeline): EstatDeTimeline? {
        if (compteID.isBlank()) return null
        return dao.estat(compteID, tipus.clau)
    }

    // Desa l'id del tut on s'ha quedat la línia de temps.
    suspend fun desaPosicio(idTut: String, compteID: String, tipus: TipusTimeline) {
        if (compteID.isBlank()) return
        // With no saved state, a new one is built from the account and timeline key, and only
        // these fields are filled in.
        val actual = dao.estat(compteID, tipus.clau) ?: EstatDeTimeline(compteID, tipus.clau)
        dao.desaEstat(actual.copy(posicioScroll = idTut, actualitzatEl = ara()))
    }

    // Desa el darrer tut vist, el seu desplaçament i el moment en què s'ha vist.
    suspend fun desaDarrerTutVist(idTut: String, desplacament: Int, compteID: String, tipus: TipusTimeline) {
        if (compteID.isBlank()) return
        val actual = dao.estat(compteID, tipus.clau) ?: EstatDeTimeline(compteID, tipus.clau)
        dao.desaEstat(
            actual.copy(
                idDarrerTutVist = idTut,
                desplacamentDarrerTutVist = desplacament,
                dataDarrerTutVist = ara(),
                actualitzatEl = ara()
            )
        )
    }

    // Desa els tuts nous encara no mostrats; una llista buida es desa com a null.
    suspend fun desaPendents(tuts: List<Status>, compteID: String, tipus: TipusTimeline) {
        if (compteID.isBlank()) return
        val actual = dao.estat(compteID, tipus.clau) ?: EstatDeTimeline(compteID, tipus.clau)
        val json = withContext(Dispatchers.Default) {
            // An empty list is stored as null, so carregaPendents returns an empty list without
            // parsing.
            if (tuts.isEmpty()) null else jsonTuts.encodeToString(
                ListSerializer(Status.serializer()), tuts
            )
        }
        dao.desaEstat(actual.copy(pendentsJson = json, actualitzatEl = ara()))
    }

    // Retorna la llista de tuts pendents desats per a una línia de temps. Si no n'hi ha cap, o no es poden llegir, retorna una llista buida.
    suspend fun carregaPendents(compteID: String, tipus: TipusTimeline): List<Status> {
        // A blank account or missing state gives an empty list.
        val json = estat(compteID, tipus)?.pendentsJson ?: return emptyList()
        return withContext(Dispatchers.Default) {
            try {
                jsonTuts.decodeFromString(ListSerializer(Status.serializer()), json)
            } catch (e: SerializationException) {
                // JSON il·legible: es perden els pendents.
                emptyList()
            }
        }
    }

    // Converteix el tut en una fila de la cau, amb el tut serialitzat en JSON.
    internal fun Status.aFila(compteID: String, tipus: TipusTimeline): TutEnCache =
        TutEnCache(
            id = id,
            compteID = compteID,
            tipusTimeline = tipus.clau,
            idNumeric = id.toLongOrNull(),
            statusJson = jsonTuts.encodeToString(Status.serializer(), this),
            desatEl = ara()
        )

    internal fun ara(): Long = System.currentTimeMillis()
}
