/*
 * Draws one status of a list as a CellaTut cell. invoke takes a position, looks up the status at
 * that position in items, and passes it to CellaTut together with compte and the stored callbacks.
 * The scope argument is accepted but not used.
 */
package cat.spla.tuts.funcionalitats.conversa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * All callbacks and the list are held as fields, so invoke can run once per position without
 * rebuilding them; every cell gets the same compte.
 */
class ItemsContentLambda(
    val items: List<Status>,
    val onFavorit: (Status) -> kotlin.Unit,
    val onImpuls: (Status) -> kotlin.Unit,
    val onRespon: (Status) -> kotlin.Unit,
    val onObrePerfil: (String) -> kotlin.Unit,
    val onObreEtiqueta: (String) -> kotlin.Unit,
    val compte: Compte,
    val onObreComptes: (FontDeComptes) -> kotlin.Unit,
    val onObreCompositor: (Compositor) -> kotlin.Unit,
    val onObreHistoric: (String) -> kotlin.Unit,
    val onObreCites: (String) -> kotlin.Unit,
    val onObreConversa: (Status) -> kotlin.Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or the List lookup throws
        // IndexOutOfBoundsException; for example, index 3 on a two-item list fails here.
        val status = items[index]
        // Only favourite, boost and reply are bound to this status; the other callbacks are
        // forwarded as-is and take whatever CellaTut passes.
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
            onObreCites = onObreCites,
            onObreConversa = onObreConversa
        )
    }
}
