/*
 * Renders one timeline row as a composable: it reads the Status at the given index and hands it to
 * CellaTut. The onFavorit, onImpuls and onRespon callbacks are each bound to that status through
 * FavoritAction, ImpulsAction and ResponAction, so the cell gets no-argument lambdas. The account
 * and the other callbacks are forwarded as given. The instance holds the list itself, so the index
 * passed in must refer to that same list.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

private class LlistaItemContent(
    private val items: List<Status>,
    private val onFavorit: (Status) -> Unit,
    private val onImpuls: (Status) -> Unit,
    private val onRespon: (Status) -> Unit,
    private val onObrePerfil: (String) -> Unit,
    private val onObreEtiqueta: (String) -> Unit,
    private val compte: Compte,
    private val onObreComptes: (FontDeComptes) -> Unit,
    private val onObreCompositor: (Compositor) -> Unit,
    private val onObreHistoric: (String) -> Unit,
    private val onObreCites: (String) -> Unit,
    private val onObreConversa: (Status) -> Unit,
) {

    @Composable
    operator fun invoke(parent: LazyItemScope, index: Int) {
        // This throws if index is outside items, so the caller must give an index from this list.
        val tut = items[index]
        // animateItem is defined on LazyItemScope, so the parent scope is needed to build the
        // modifier that animates this row.
        val modificador = with(parent) { Modifier.animateItem() }
        // The wrapper is keyed on the callback and the status, so it is rebuilt only when either
        // one changes. An unchanged row keeps the same action instance across recompositions.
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
        // onObreConversa goes through unbound: the cell passes it this tut or the one it quotes.
        CellaTut(
            tut = tut,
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
            onObreConversa = onObreConversa,
        )
    }
}
