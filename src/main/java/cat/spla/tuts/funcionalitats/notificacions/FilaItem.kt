/*
 * Renders the list row at an index, giving FilaLliscable a dismiss callback bound to that
 * Notificacio and FilaNotificacio as content.
 */
package cat.spla.tuts.funcionalitats.notificacions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import cat.spla.tuts.sistema.xarxa.models.Notificacio
import cat.spla.tuts.sistema.xarxa.models.Status

/** Fila d'una notificació de la llista, lliscable per descartar-la. */

class FilaItem(
    private val items: List<Notificacio>,
    private val onDescarta: (Notificacio) -> Unit,
    private val onObreTut: (Status) -> Unit,
    private val onObrePerfil: (String) -> Unit,
    private val instancia: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws, so i must be valid.
        val notificacio = items[i]
            // Keyed on callback and notification, so the lambda keeps its identity across
            // recompositions until either changes.
            val descarta = remember(onDescarta, notificacio) { { onDescarta(notificacio) } }
            // LazyItemScope is the receiver that makes Modifier.animateItem available here.
            with(scope) {
                FilaLliscable(
                    notificacio = notificacio,
                    onDescarta = descarta,
                    modifier = Modifier.animateItem(),
                ) {
                    FilaNotificacio(notificacio, onObreTut, onObrePerfil, instancia)
                }
            }
            }
            }
