package cat.spla.tuts.funcionalitats.conversa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

class ItemsContentLambda(
    val items: List<Status>,
    val onFavorit: (Status) -> kotlin.Unit,
    val onImpuls: (Status) -> kotlin.Unit,
    val onRespon: (Status) -> kotlin.Unit,
    val onObrePerfil: (Status) -> kotlin.Unit,
    val onObreEtiqueta: (Status) -> kotlin.Unit,
    val compte: Compte,
    val onObreComptes: (Status) -> kotlin.Unit,
    val onObreCompositor: (Status) -> kotlin.Unit,
    val onObreHistoric: (Status) -> kotlin.Unit,
    val onObreCites: (Status) -> kotlin.Unit,
    val onObreConversa: (Status) -> kotlin.Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise this lookup throws.
        val status = items[index]
        // Only favourite, boost, reply and detail are bound to this status; the other callbacks
        // are forwarded as-is and take whichever Status CellaTut passes. Detail and conversation
        // both end in onObreConversa.
        CellaTut(
            tut = status,
            onFavorit = { onFavorit(status) },
            onImpuls = { onImpuls(status) },
            onRespon = { onRespon(status) },
            onObrePerfil = onObrePerfil,
            onObreEtiqueta = onObreEtiqueta,
            compte = compte,
            onObreComptes = onObreComptes,
            onObreCompositor = onObreCompositor,
            onObreHistoric = onObreHistoric,
            onObreCitacions = onObreCites,
            onObreDetall = { onObreConversa(status) },
            onObreConversa = onObreConversa
        )
    }
}
