/*
 * Renders one element of a lazy list as a CellaTut: invoke casts items[index] to Status and passes
 * it, with the stored callbacks and account, to CellaTut. The instance holds the whole item list
 * and every callback, so one object can draw any row when given its index.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

internal class LlistaItemsContent(
    private val items: List<Any>,
    private val onFavorit: (Status) -> Unit,
    private val onImpuls: (Status) -> Unit,
    private val onRespon: (Status) -> Unit,
    private val onObrePerfil: (String) -> Unit,
    private val compte: Compte,
    private val onObreComptes: (FontDeComptes) -> Unit,
    private val onObreCompositor: (Compositor) -> Unit,
    private val onObreHistoric: (String) -> Unit,
    private val onObreCites: (String) -> Unit,
    private val onObreConversa: (Status) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the element is not a Status, and items[index]
        // throws IndexOutOfBoundsException outside 0 until items.size, so callers may only pass
        // indices of Status elements.
        val tut = items[index] as Status
        // onFavorit, onImpuls and onRespon are bound to this tut. The other callbacks reach
        // CellaTut unbound and take their argument from it.
        CellaTut(
            tut = tut,
            onFavorit = { onFavorit(tut) },
            onImpuls = { onImpuls(tut) },
            onRespon = { onRespon(tut) },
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
