package cat.spla.tuts.funcionalitats.conversa

import androidx.compose.foundation.lazy.LazyListScope
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Afegeix al fil de conversa una cel·la [CellaTut] per a cada toot, amb
 * les seves accions.
 *
 * @param items La llista de toots del fil.
 * @param onFavorit Alterna el favorit.
 * @param onImpuls Alterna l'impuls.
 * @param onRespon Respon al toot.
 * @param onObrePerfil Obre un perfil.
 * @param onObreEtiqueta Obre una etiqueta.
 * @param compte El compte actual.
 * @param onObreComptes Obre la fulla de comptes.
 * @param onObreCompositor Obre el compositor.
 * @param onObreHistoric Obre l'historial d'edicions.
 * @param onObreCites Obre les citacions.
 * @param onObreConversa Obre la conversa d'un toot.
 */
internal fun LazyListScope.FilItem(
    items: List<Status>,
    onFavorit: (Status) -> Unit,
    onImpuls: (Status) -> Unit,
    onRespon: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    compte: Compte,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreConversa: (Status) -> Unit,
) {
    val contingut = ItemsContentLambda(
        items, onFavorit, onImpuls, onRespon, onObrePerfil, onObreEtiqueta, compte,
        onObreComptes, onObreCompositor, onObreHistoric, onObreCites, onObreConversa,
    )
    items(count = items.size, itemContent = { contingut(this, it) })
}
