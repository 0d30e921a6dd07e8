/*
 * Draws one tut of a lazy list by its index, holding the whole list and every callback. Each call
 * looks up the Status at that index and passes it to CellaTut, binding onFavorit, onImpuls and
 * onRespon to that Status while the other callbacks pass through unchanged.
 */
package cat.spla.tuts.funcionalitats.llistadetuts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

/** Item content: draws the tut at the given index. */
class ItemTutContent(
    private val items: List<Status>,
    private val onFavorit: (Status) -> Unit,
    private val onImpuls: (Status) -> Unit,
    private val onRespon: (Status) -> Unit,
    private val onObrePerfil: (String) -> Unit,
    private val compte: Compte,
    private val onObreComptes: (FontDeComptes) -> Unit,
    private val onObreCompositor: (Compositor) -> Unit,
    private val onObreHistoric: (String) -> Unit,
    private val onObreCites: (String) -> Unit,
    private val onObreConversa: (Status) -> Unit
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        // p2 must lie in 0 until items.size, or the lookup throws IndexOutOfBoundsException.
        val tut = items[p2]
        // Keyed on both the callback and the tut, so a different Status at the same index gets a
        // fresh lambda instead of one that still acts on the previous tut.
        val onFavoritActual: () -> Unit = remember(onFavorit, tut) { { onFavorit(tut) } }
        val onImpulsActual: () -> Unit = remember(onImpuls, tut) { { onImpuls(tut) } }
        val onResponActual: () -> Unit = remember(onRespon, tut) { { onRespon(tut) } }
        CellaTut(
            tut = tut,
            onFavorit = onFavoritActual,
            onImpuls = onImpulsActual,
            onRespon = onResponActual,
            onObrePerfil = onObrePerfil,
            compte = compte,
            onObreComptes = onObreComptes,
            onObreCompositor = onObreCompositor,
            onObreHistoric = onObreHistoric,
            onObreCites = onObreCites,
            onObreConversa = onObreConversa,
        )
    }
}
