/*
 * Draws one row of a status list with CellaTut: each call takes an index, looks up its Status in
 * items and hands it over together with the account and callbacks. Those are all fixed at
 * construction, so a single instance serves every index of the same list. Only the per-row
 * wrappers around the favourite, boost and reply callbacks are built anew on each call.
 */
package cat.spla.tuts.funcionalitats.perfil

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

class PerfilContingutElement(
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
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must lie in 0 until items.size, or the lookup throws IndexOutOfBoundsException. For
        // example, with 20 statuses, index 20 fails.
        val status = items[i]
        // Favourite, boost and reply callbacks are bound to this row's status. The remaining
        // callbacks are passed unbound and receive whatever CellaTut hands them.
        CellaTut(
            tut = status,
            onFavorit = { onFavorit(status) },
            onImpuls = { onImpuls(status) },
            onRespon = { onRespon(status) },
            onObrePerfil = onObrePerfil,
            onObreEtiqueta = onObreEtiqueta,
            compte = this.compte,
            onObreComptes = onObreComptes,
            onObreCompositor = onObreCompositor,
            onObreHistoric = onObreHistoric,
            onObreCites = onObreCites,
            onObreConversa = onObreConversa,
        )
    }
}
