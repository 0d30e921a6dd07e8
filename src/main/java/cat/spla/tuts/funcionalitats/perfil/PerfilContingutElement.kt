package cat.spla.tuts.funcionalitats.perfil

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Renders one entry of items as a CellaTut for a lazy list row.
 */
class PerfilContingutElement(
    private val items: List<Status>,
    private val onFavorit: (Status) -> Unit,
    private val onImpuls: (Status) -> Unit,
    private val onRespon: (Status) -> Unit,
    private val onObrePerfil: (Status) -> Unit,
    private val onObreEtiqueta: (Status) -> Unit,
    private val compte: Compte,
    private val onObreComptes: (Status) -> Unit,
    private val onObreCompositor: (Status) -> Unit,
    private val onObreHistoric: (Status) -> Unit,
    private val onObreCites: (Status) -> Unit,
    private val onObreConversa: (Status) -> Unit,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, or the lookup throws.
        val status = items[i]
        // Favourite, boost, reply and conversation callbacks are bound to this row's status. The
        // remaining callbacks are passed unbound and receive whatever status CellaTut hands them.
        CellaTut(
            tut = status,
            onFavorit = { onFavorit(status) },
            onImpuls = { onImpuls(status) },
            onResposta = { onRespon(status) },
            onObrePerfil = onObrePerfil,
            onObreEtiqueta = onObreEtiqueta,
            compteLogat = this.compte,
            onObreMenuComptes = onObreComptes,
            onObreCompositor = onObreCompositor,
            whereOpenedFrom = onObreHistoric,
            whereOpenedFromObreCites = onObreCites,
            onObreConversa = { onObreConversa(status) },
            oberConversa = onObreConversa
        )
    }
}
