package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.funcionalitats.timeline.substituint
import cat.spla.tuts.sistema.esdeveniments.EsdevenimentTuts
import cat.spla.tuts.sistema.xarxa.models.Status

import java.util.concurrent.CancellationException

// Executa una acció sobre un tut i en propaga el resultat a la llista, a la memòria cau i al bus.
// Si l'acció falla, l'error s'escriu a missatge.
private suspend fun ViewModelPerfil.actua(crida: suspend () -> Status) {
  try {
    val actualitzat = crida()
    // State is read after the call; if it is no longer Mostrant, the cache and bus are skipped
    // too.
    val estat = estatIntern.value as? EstatPerfil.Mostrant ?: return
    estatIntern.value = estat.copy(tuts = estat.tuts.substituint(actualitzat))
    cache.actualitza(actualitzat, compte.id)
    bus.emet(EsdevenimentTuts.StatusActualitzat(compte.id, actualitzat))
  } catch (e: CancellationException) {
    // Rethrown so that cancellation is not turned into an error message by the catch below.
    throw e
  } catch (e: Exception) {
    val estat = estatIntern.value as? EstatPerfil.Mostrant ?: return
    estatIntern.value = estat.copy(errorTransitori = missatgeDe(e))
  }
}
