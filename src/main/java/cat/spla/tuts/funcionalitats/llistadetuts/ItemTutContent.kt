package cat.spla.tuts.funcionalitats.llistadetuts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

/** Item content: draws the tut at the given index. */
class ItemTutContent(
    private val items: List<Status>,
    private val onFavorit: (Status) -> Unit,
    private val onImpuls: (Status) -> Unit,
    private val onRespon: (Status) -> Unit,
    private val onObrePerfil: (Status) -> Unit,
    private val compte: Compte,
    private val onObreComptes: (Status) -> Unit,
    private val onObreCompositor: (Status) -> Unit,
    private val onObreHistoric: (Status) -> Unit,
    private val onObreCites: (Status) -> Unit,
    private val onObreConversa: (Status) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // An index outside the list throws here, before any callback is built.
        val tut = items[p2]
        // Keyed on both the callback and the tut, so CellaTut receives the same lambda across
        // recompositions until either one changes.
        val onFavoritActual: () -> Unit = remember(onFavorit, tut) { { onFavorit(tut) } }
        val onImpulsActual: () -> Unit = remember(onImpuls, tut) { { onImpuls(tut) } }
        val onResponActual: () -> Unit = remember(onRespon, tut) { { onRespon(tut) } }
        // This callback, bound to this tut, is passed as onAnterior, while onObreConversa itself
        // goes through unbound.
        val onObreConversaActual: () -> Unit = remember(onObreConversa, tut) { { onObreConversa(tut) } }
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
            onAnterior = onObreConversaActual,
            onObreConversa = onObreConversa,
        )
    }
}
