package cat.spla.tuts.interficie.navegacio

import androidx.compose.runtime.compositionLocalOf
import cat.spla.tuts.funcionalitats.adjunts.AdjuntDelVisor

/**
 * Obridor del visor d'adjunts: rep la llista d'adjunts i la posició del
 * que s'ha d'obrir. Per defecte no fa res.
 */
val LocalObridorDelVisor = compositionLocalOf<(List<AdjuntDelVisor>, Int) -> Unit> { { _, _ -> } }
