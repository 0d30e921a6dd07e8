package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Draws the tut at one list index as a CellaTut, wiring its callbacks.
 */
private class LlistaItemContent(
    private val items: List<Status>,
    private val onFavorit: (Status) -> Unit,
    private val onImpuls: (Status) -> Unit,
    private val onRespon: (Status) -> Unit,
    private val onObrePerfil: (Status) -> Unit,
    private val onObreEtiqueta: (Status) -> Unit,
    private val compte: Compte?,
    private val onObreComptes: (Status) -> Unit,
    private val onObreCompositor: (Status) -> Unit,
    private val onObreHistoric: (Status) -> Unit,
    private val onObreCites: (Status) -> Unit,
    private val onObreConversa: (Status) -> Unit,
) {

    @Composable
    operator fun invoke(parent: LazyItemScope, index: Int) {
        // The index must be within items, otherwise this throws.
        val tut = items[index]
        // animateItem needs the LazyItemScope receiver, hence with(parent).
        val modificador = with(parent) { Modifier.animateItem() }
        // Keyed on callback and tut, so the same action instance survives recomposition until
        // either changes, keeping CellaTut's inputs stable.
        val onFavoritAction = remember(
            onFavorit,
            tut,
        ) {
            FavoritAction(onFavorit, tut)
        }
        val onImpulsAction = remember(
            onImpuls,
            tut,
        ) {
            ImpulsAction(onImpuls, tut)
        }
        val onResponAction = remember(
            onRespon,
            tut,
        ) {
            ResponAction(onRespon, tut)
        }
        val onObreConversaAction = remember(
            onObreConversa,
            tut,
        ) {
            ObreConversaAction(onObreConversa, tut)
        }
        // onObreConversa receives the action bound to this tut, while onObreConversaId receives
        // the raw callback that takes a Status.
        CellaTut(
            status = tut,
            onFavorit = onFavoritAction,
            onImpuls = onImpulsAction,
            onRespon = onResponAction,
            onObrePerfil = onObrePerfil,
            modifier = modificador,
            onObreEtiqueta = onObreEtiqueta,
            compte = compte,
            onObreComptes = onObreComptes,
            onObreCompositor = onObreCompositor,
            onObreHistoric = onObreHistoric,
            onObreCites = onObreCites,
            onObreConversa = onObreConversaAction,
            onObreConversaId = onObreConversa,
        )
    }
}
