/*
 * Renders a quoted status inside a post as a rounded card. TutCitat takes the quoted status from
 * the quote and shows it only when the quote is marked visible. It hands the drawing to
 * TargetaDeCita. That card has a header row with the author's avatar, name, handle, a visibility
 * icon and relative time. Below the header is either the content warning or the body text,
 * followed by at most one image preview. The whole card is clickable only when an open action is
 * passed, while the avatar always opens the author's profile.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cat.spla.tuts.interficie.iconaDeVisibilitat
import cat.spla.tuts.interficie.nomDeVisibilitat
import cat.spla.tuts.interficie.format.contingutAmbEnllacos
import cat.spla.tuts.interficie.format.LocalAra
import cat.spla.tuts.interficie.format.tempsRelatiu
import cat.spla.tuts.sistema.xarxa.models.CitaDeTut
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.Visibilitat
import coil3.compose.AsyncImage

/**
 * Bloc Compose que mostra el tut citat d'una cita com una targeta.
 *
 * No es mostra res si la cita no té tut citat o si no és visible.
 *
 * @param cita cita de tut
 * @param onObrePerfil obre el perfil del compte amb l'identificador donat
 * @param modifier modificador
 * @param onObre si s'informa, el tut citat esdevé un enllaç clicable que l'acció de la qual
 *   es defineix amb aquest paràmetre.
 */
@Composable
fun TutCitat(
    cita: CitaDeTut,
    onObrePerfil: (String) -> Unit,
    modifier: Modifier = Modifier,
    onObre: (() -> Unit)? = null,
) {
    // With no quoted status the function returns before composing anything, so no empty card or
    // spacing is left behind.
    val tutCitat = cita.tutCitat ?: return

    // A quote that has a status but is not visible also renders nothing, so both conditions must
    // hold to get a card.
    if (cita.esVisible) {
        TargetaDeCita(
            tut = tutCitat,
            onObrePerfil = onObrePerfil,
            onObre = onObre,
            modifier = modifier,
        )
    }
}

@Composable
fun TargetaDeCita(
    tut: Status,
    onObrePerfil: (String) -> Unit,
    modifier: Modifier = Modifier,
    onObre: (() -> Unit)? = null,
) {
    // Used only as the Surface shape; the clip below builds its own shape with the same 12 dp
    // radius, so changing one radius alone makes the ripple and background disagree.
    val forma = RoundedCornerShape(size = 12.dp)

    // Clipping before the conditional clickable keeps the press ripple inside the rounded corners.
    // Without onObre the let returns the modifier unchanged, so the card gets no click handling at
    // all.
    Surface(
        shape = forma,
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
        border = BorderStroke(
            width = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant,
        ),
        modifier = modifier
            .fillMaxWidth()
            .clip(shape = RoundedCornerShape(size = 12.dp))
            .let { if (onObre != null) it.clickable(onClick = onObre) else it },
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Capçalera amb autor
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The avatar has its own clickable, so a tap on it opens the profile by account id
                // instead of triggering the card's onObre.
                AsyncImage(
                    model = tut.account.avatar,
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .clickable(onClick = { onObrePerfil(tut.account.id) }),
                    contentScale = ContentScale.Crop,
                )
                // Weight 1 gives the name column all leftover width, which keeps the visibility
                // icon and time at the end of the row and makes long names ellipsize.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // A null or blank display name falls back to the username, so a value such as
                    // "  " never leaves the line empty.
                    Text(
                        text = tut.account.nomVisible?.takeIf { it.isNotBlank() } ?: tut.account.username,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Middle ellipsis keeps both the start and the end of a long handle, so for
                    // example the server part after the second @ stays readable.
                    Text(
                        text = "@${tut.account.acct}",
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.MiddleEllipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                val ara = LocalAra.current

                // The raw visibility key is mapped to the enum, and public posts get no icon, so
                // only restricted visibilities show one.
                val visibilitat = Visibilitat.desDeClau(tut.visibility)
                if (visibilitat != Visibilitat.PUBLIC) {
                    Icon(
                        imageVector = iconaDeVisibilitat(visibilitat),
                        contentDescription = nomDeVisibilitat(visibilitat),
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                Text(
                    text = tempsRelatiu(creatA = tut.creatA, ara = ara),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Contingut de la cita (o l'avís de contingut si n'hi ha)
            if (tut.avisContingut.isNotBlank()) {
                // When a content warning exists, only the warning is shown: the body and the media
                // preview are both skipped.
                Text(
                    text = tut.avisContingut,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                )
            } else {
                // Mentions are empty and both callbacks do nothing, so links and mentions inside
                // the quoted text are styled but tapping them does nothing. The text is capped at
                // four lines.
                Text(
                    text = contingutAmbEnllacos(
                        html = tut.content,
                        mencions = emptyList(),
                        onObrePerfil = { _ -> },
                        onObreEnllac = { _ -> },
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                )

                // Posts flagged sensitive show no media preview even without a content warning.
                if (!tut.sensitive) {
                    // Only the first image attachment is previewed, and any other attachments are
                    // ignored.
                    val imatge = tut.adjunts.firstOrNull { it.esImatge }
                    if (imatge != null) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant),
                        ) {
                            AsyncImage(
                                model = imatge.urlPrevisualitzacio ?: imatge.url,
                                contentDescription = imatge.description,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                }
            }
        }
    }
}
