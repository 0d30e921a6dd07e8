package cat.spla.tuts.funcionalitats.adjunts

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Guarda la distància informada per cada id i tria com a [elegit] el de distància mínima.
 */
class CoordinadorDAutoReproduccio {
  private val distancies = mutableMapOf<String, Float>()

  var elegit: String? by mutableStateOf(null)
    private set

  fun informa(id: String, distancia: Float) {
    // put returns the previous distance, so an unchanged value skips the recompute and leaves
    // elegit untouched.
    if (distancies.put(id, distancia) == distancia) return
    recalcula()
  }

  fun oblida(id: String) {
    if (distancies.remove(id) != null) recalcula()
  }

  private fun recalcula() {
    // An empty map gives null, and on a tie the id inserted first wins.
    elegit = distancies.minByOrNull { it.value }?.key
  }
}

/**
 * El coordinador de la reproducció automàtica, o `null` si l'opció no és activa.
 */
val LocalAutoReproduccio: ProvidableCompositionLocal<CoordinadorDAutoReproduccio?> =
  staticCompositionLocalOf { null }
