/*
 * Renders one post as a rounded card. When the post is a boost, the card draws from the boosted
 * post, while the whole wrapper still goes to the actions and the menu. Display data comes
 * straight from the Status fields. The only shared mutable state is the per-account
 * ViewModelAccionsDeTut, whose flow supplies the poll's voting and refreshing flags and whose
 * methods run votes and poll refreshes. Taps leave through the on* callbacks: the card opens the
 * conversation unless it is highlighted, avatar and boost line open profiles, and AccioDelTut
 * draws each bar button with an optional compact counter.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Reply
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.FormatQuote
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.interficie.format.LocalAra
import cat.spla.tuts.interficie.format.comptadorCompacte
import cat.spla.tuts.interficie.format.contingutAmbEnllacos
import cat.spla.tuts.interficie.format.dataAbsoluta
import cat.spla.tuts.interficie.format.tempsRelatiu
import cat.spla.tuts.interficie.iconaDeRetolDeVisibilitat
import cat.spla.tuts.interficie.navegacio.recordaObridorDEnllacos
import cat.spla.tuts.interficie.nomDeVisibilitat
import cat.spla.tuts.interficie.tema.LocalMidaTextTuts
import cat.spla.tuts.interficie.tema.alcadaDeLinia
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.Visibilitat
import coil3.compose.AsyncImage

/**
 * La cel·la d'un tut, comuna a totes les llistes de tuts: qui l'ha impulsat, l'autor, l'avís
 * de contingut, el text amb els enllaços, els adjunts, l'enquesta, el tut citat i la barra
 * d'accions (respondre, impulsar, afavorir i cites), amb el [MenuDelTut].
 *
 * Si [tut] és un impuls, es mostra el tut impulsat ([Status.contingut]) amb una línia de qui
 * l'ha impulsat. Tocar la cel·la obre la conversa del [tut] amb [onObreConversa], i tocar el tut
 * citat, la del citat. Una cel·la [destacat] és el tut ja obert: es remarca, porta la data
 * sencera i tocar-la no obre res.
 *
 * @param onFavorit, onImpuls, onRespon accions sobre aquest tut, ja lligades.
 * @param onObrePerfil, onObreEtiqueta, onObreHistoric, onObreCites reben l'id del compte, el nom
 *   de l'etiqueta o l'id del tut. Sense [onObreEtiqueta], les etiquetes del text no s'obren.
 */
@Composable
fun CellaTut(
    tut: Status,
    compte: Compte,
    onFavorit: () -> Unit,
    onImpuls: () -> Unit,
    onRespon: () -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    modifier: Modifier = Modifier,
    onObreEtiqueta: ((String) -> Unit)? = null,
    destacat: Boolean = false,
) {
    // Ids, flags, counters and the author come from contingut; the actions receive the whole tut.
    val contingut = tut.contingut
    // Same key as MenuDelTut, so the cell and its menu share the account's ViewModel.
    val vmAccions = hiltViewModel<ViewModelAccionsDeTut, ViewModelAccionsDeTut.Fabrica>(
        key = "acciotut:${compte.id}",
    ) { it.crea(compte) }
    // This state is read only by the poll below, as sets looked up by the shown post's id, so a
    // vote in flight on one post does not mark the others.
    val estat by vmAccions.estat.collectAsStateWithLifecycle()
    // Remembered once per composition and handed to contingutAmbEnllacos, so plain links in the
    // text open through the same opener the rest of the app uses.
    val obreEnllac = recordaObridorDEnllacos()

    // One shape serves both the clip and the Surface, so the click ripple, the background and the
    // highlight border all follow the same 20 dp corners.
    val forma = RoundedCornerShape(20.dp)
    // The padding comes before the clip, so the 16/6 dp margin stays outside the card, and the
    // clip comes before the clickable added below, so the ripple stays inside the rounded corners.
    val base = modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 6.dp)
        .clip(forma)
    // A highlighted cell gets no clickable at all, so tapping the already open post does nothing,
    // and it gets a 1 dp primary border instead.
    Surface(
        modifier = if (destacat) base else base.clickable { onObreConversa(tut) },
        shape = forma,
        color = MaterialTheme.colorScheme.surfaceContainer,
        border = if (destacat) BorderStroke(1.dp, MaterialTheme.colorScheme.primary) else null,
        shadowElevation = 2.dp,
    ) {
        Column(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Qui l'ha impulsat, si és un impuls.
            tut.impulsatPer?.let { qui ->
                Row(
                    modifier = Modifier.clickable { onObrePerfil(qui.id) },
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Decorative only: the text beside it carries the meaning for accessibility.
                    Icon(
                        Icons.Outlined.Repeat,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Truncated to one line so a long display name cannot push the header down.
                    Text(
                        stringResource(R.string.tut_impulsat_per, qui.nomAMostrar),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Capçalera: autor, visibilitat, temps i menú.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Uses the shown post's author, not the booster. The background colours the circle
                // while the image loads, and the clip before it keeps both round.
                AsyncImage(
                    model = contingut.account.avatar,
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { onObrePerfil(contingut.account.id) },
                    contentScale = ContentScale.Crop,
                )
                // The weight makes the name column take whatever width is left, so long names
                // ellipsize and the badge, time and menu stay pinned to the right.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        text = contingut.account.nomAMostrar,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // MiddleEllipsis keeps both the start of the handle and the server part
                    // visible when the handle is too long.
                    Text(
                        text = "@${contingut.account.acct}",
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.MiddleEllipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Only private and direct posts carry a badge.
                val visibilitat = Visibilitat.desDeClau(contingut.visibility)
                // A null icon means the visibility gets no badge and no space is taken.
                iconaDeRetolDeVisibilitat(visibilitat)?.let { icona ->
                    Icon(
                        imageVector = icona,
                        contentDescription = nomDeVisibilitat(visibilitat),
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The highlighted post shows its full date; others show age relative to LocalAra,
                // so every cell measures against the same current instant.
                Text(
                    text = if (destacat) dataAbsoluta(contingut.creatA) else tempsRelatiu(contingut.creatA, LocalAra.current),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The menu receives the wrapper tut, not contingut, matching what the action
                // callbacks act on.
                MenuDelTut(
                    compte = compte,
                    status = tut,
                    onObreComptes = onObreComptes,
                    onObreCompositor = onObreCompositor,
                    onObreHistoric = onObreHistoric,
                )
            }

            // Holds everything that the content warning can hide: text, attachments, poll and
            // quoted post.
            Column(
                modifier = Modifier.padding(end = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Amb avís de contingut, el text queda plegat sota l'avís fins que es toca.
                val teAvis = contingut.avisContingut.isNotBlank()
                // Keyed on the post id, so a recycled cell showing a different post starts folded
                // again instead of inheriting the previous one's state.
                var desplegat by remember(contingut.id) { mutableStateOf(false) }
                // A warning made only of whitespace counts as no warning, because teAvis uses
                // isNotBlank.
                if (teAvis) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { desplegat = !desplegat },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            contingut.avisContingut,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The chevron mirrors desplegat: ExpandMore while folded, ExpandLess once
                        // open.
                        Icon(
                            if (desplegat) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // With no warning, the body always shows. With a warning, attachments, poll and
                // quote stay hidden along with the text until unfolded.
                if (!teAvis || desplegat) {
                    // A blank body, such as a post with only media, emits no Text, so no empty 8
                    // dp gap is spaced in.
                    if (contingut.content.isNotBlank()) {
                        // The user's chosen text size; the line height is derived from it so
                        // larger sizes do not crowd their lines.
                        val escalaDeText = LocalMidaTextTuts.current
                        Text(
                            text = contingutAmbEnllacos(
                                html = contingut.content,
                                mencions = contingut.mentions,
                                onObrePerfil = onObrePerfil,
                                onObreEnllac = obreEnllac,
                                etiquetes = contingut.tags,
                                onObreEtiqueta = onObreEtiqueta,
                                // The inline quote text is dropped when the quote card is shown.
                                teCita = contingut.quote?.esVisible == true,
                            ),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontSize = escalaDeText,
                                lineHeight = escalaDeText.alcadaDeLinia,
                            ),
                        )
                    }
                    if (contingut.adjunts.isNotEmpty()) {
                        // The sensitive flag is passed along with the attachments, so the
                        // attachment view can treat them accordingly.
                        AdjuntsDelTut(contingut.adjunts, contingut.sensitive)
                    }
                    // esPropia compares the author with the signed-in account's accountId. Votes
                    // and refreshes receive the wrapper tut, like the other actions.
                    contingut.poll?.let { enquesta ->
                        EnquestaDelTut(
                            enquesta = enquesta,
                            esPropia = contingut.account.id == compte.accountId,
                            votant = contingut.id in estat.votant,
                            actualitzant = contingut.id in estat.actualitzantEnquesta,
                            onVota = { tries -> vmAccions.vota(tut, tries) },
                            onActualitza = { vmAccions.actualitzaEnquesta(tut) },
                        )
                    }
                    // onObre is null when the quote has no tutCitat, so such a quote card has no
                    // tap target. Otherwise it opens the quoted post's conversation, not this
                    // one's.
                    contingut.quote?.let { cita ->
                        TutCitat(
                            cita = cita,
                            onObrePerfil = onObrePerfil,
                            onObre = cita.tutCitat?.let { citat -> { onObreConversa(citat) } },
                        )
                    }
                }
            }

            // Barra d'accions. Els tocs entre els botons no obren la conversa.
            Row(
                modifier = Modifier.pointerInput(Unit, DetectorDeToc),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Replying has no active state, so this button is always drawn in the neutral
                // colour.
                AccioDelTut(
                    Icons.AutoMirrored.Outlined.Reply,
                    R.string.tut_respon,
                    contingut.respostes,
                    onClick = onRespon,
                )
                // Highlighted when the signed-in account has already boosted the shown post.
                AccioDelTut(
                    Icons.Outlined.Repeat,
                    R.string.tut_impulsa,
                    contingut.impulsos,
                    actiu = contingut.reblogged,
                    onClick = onImpuls,
                )
                // Favouriting changes the icon shape as well as its colour, so the state stays
                // visible without relying on colour.
                AccioDelTut(
                    if (contingut.favourited) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    R.string.tut_afavoreix,
                    contingut.favorits,
                    actiu = contingut.favourited,
                    onClick = onFavorit,
                )
                // Uses contingut.id, so on a boost this opens the quotes of the original post
                // rather than of the boost wrapper.
                AccioDelTut(
                    Icons.Outlined.FormatQuote,
                    R.string.cites_titol,
                    contingut.cites,
                    onClick = { onObreCites(contingut.id) },
                )
            }
        }
    }
}

/** Un botó de la barra d'accions amb el seu comptador; [actiu] el pinta amb el color primari. */
@Composable
private fun AccioDelTut(
    icona: ImageVector,
    @StringRes descripcio: Int,
    comptador: Int,
    actiu: Boolean = false,
    onClick: () -> Unit,
) {
    // One colour serves both icon and counter, so an active button reads as a unit.
    val color = if (actiu) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // The outer end padding spaces the buttons outside the tap area. RoundedCornerShape(50) is 50
    // percent, giving a pill ripple, and the inner 8 dp padding enlarges the touch target around
    // the icon.
    Row(
        modifier = Modifier
            .padding(end = 12.dp)
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The description comes from the string resource, so an icon-only button is still
        // announced by screen readers.
        Icon(icona, stringResource(descripcio), Modifier.size(20.dp), tint = color)
        // A zero count shows no number.
        if (comptador > 0) {
            // comptadorCompacte formats the count.
            Text(comptadorCompacte(comptador), style = MaterialTheme.typography.labelMedium, color = color)
        }
    }
}
