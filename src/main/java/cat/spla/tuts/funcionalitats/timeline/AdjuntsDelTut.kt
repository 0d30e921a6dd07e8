/*
 * Renders a post's media attachments: audio players stacked first, then visual attachments as one
 * full-width block or a two-column grid, with an optional tap-to-reveal overlay when the post is
 * sensitive. Each visual block goes through ImatgeAdjunta, which chooses between a static preview
 * and a player using two composition locals. LocalVideoEnMarxa is a shared mutable holder with the
 * id of the clip started by a tap. LocalAutoReproduccio is a coordinator that receives each clip's
 * distance to the window centre and exposes one elected id. Opening the viewer passes the list
 * built by adjuntsDelVisor plus the index found by URL.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Fullscreen
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.adjunts.LocalAutoReproduccio
import cat.spla.tuts.funcionalitats.adjunts.LocalVideoEnMarxa
import cat.spla.tuts.funcionalitats.adjunts.Reproductor
import cat.spla.tuts.funcionalitats.adjunts.ReproductorAudio
import cat.spla.tuts.funcionalitats.adjunts.adjuntsDelVisor
import cat.spla.tuts.funcionalitats.adjunts.perAlVisor
import cat.spla.tuts.interficie.navegacio.LocalObridorDelVisor
import cat.spla.tuts.sistema.xarxa.models.MediaAdjunt
import coil3.compose.AsyncImage
import kotlin.math.abs

/**
 * Adjunts multimèdia del tut:
 *  - visuals: 1 → amplada completa amb la proporció de l'adjunt; 2 o més → graella de 2 columnes.
 *    Clic obre el visor.
 *  - àudios: reproductor inline ([ReproductorAudio]).
 *
 * Si el tut és [sensible], els adjunts es tapen amb una màscara clicable que els revela.
 * La revelació es reinicia quan canvia la publicació.
 */
@Composable
fun AdjuntsDelTut(
    adjunts: List<MediaAdjunt>,
    sensible: Boolean,
    modifier: Modifier = Modifier
) {
    // Attachments that are neither visual nor audio are dropped here; if both lists end up empty
    // the function returns before remembering any state, so nothing is composed.
    val visuals = adjunts.filter { it.esVisual }
    val audios = adjunts.filter { it.esAudio }
    if (visuals.isEmpty() && audios.isEmpty()) return
    // Identifica la publicació (id del primer adjunt) per reiniciar la revelació.
    val publicacioId = visuals.firstOrNull()?.id ?: audios.firstOrNull()?.id
    // Keyed only by the id, so toggling sensible while the first attachment stays the same keeps
    // the current value; a new id resets it to !sensible.
    var revelat by remember(publicacioId) { mutableStateOf(!sensible) }

    val obridorDelVisor = LocalObridorDelVisor.current
    // Rebuilt only when the visuals list changes, so every tap reuses the same viewer list.
    val llistaVisor = remember(visuals) { adjuntsDelVisor(visuals) }

    fun obre(adjunt: MediaAdjunt) {
        // The first URL match wins, so duplicate URLs both open at the first one; if the URL is
        // absent from the viewer list, the tap does nothing.
        val index = llistaVisor.indexOfFirst { it.url == adjunt.url }
        if (index >= 0) obridorDelVisor(llistaVisor, index)
    }

    // The Box lets the sensitive overlay use matchParentSize over the whole Column, audio players
    // included.
    Box(modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Àudios: reproductor inline.
            audios.forEach { ReproductorAudio(adjunt = it) }

            when {
                // The else branch also handles zero visuals (audio only): chunked(2) of an empty
                // list yields no rows.
                visuals.size == 1 -> {
                    // Un sol adjunt: s'adapta a la seua proporció.
                    val adjunt = visuals.first()

                    val proporcio = adjunt.proporcio
                    val alcada =
                        Modifier.then(
                            if (proporcio != null) {
                                // With fillMaxWidth, the height becomes width divided by the
                                // ratio, e.g. 360 dp wide at 1.5 gives 240 dp; the ratio must be
                                // positive for aspectRatio to accept it.
                                Modifier.aspectRatio(proporcio)
                            } else {
                                // Sense proporció, evitem alçada zero (no seria visible).
                                Modifier.height(250.dp)
                            }
                        )

                    ImatgeAdjunta(
                        adjunt = adjunt,
                        onObre = { obre(adjunt) },
                        modifier =
                            Modifier.fillMaxWidth()
                                .then(alcada)
                                .clip(RoundedCornerShape(12.dp))
                    )
                }

                else -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Pairs the visuals into rows, e.g. three attachments give rows [a, b] and
                        // [c].
                        visuals.chunked(2).forEach { fila ->
                            Row(    
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                fila.forEach { adjunt ->
                                    ImatgeAdjunta(
                                        adjunt = adjunt,
                                        onObre = { obre(adjunt) },
                                        modifier =
                                            Modifier.weight(1f).height(180.dp).clip(RoundedCornerShape(8.dp))
                                    )
                                }

                                // A lone last item would otherwise take the full row; the empty
                                // weighted Box keeps it at half width, matching the cells above.
                                if (fila.size == 1) {
                                    Box(Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }
        }
        // Tapping the mask sets revelat, and only a change of publicacioId hides the content
        // again.
        if (!revelat) {
            Box(
                Modifier.matchParentSize()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { revelat = true },
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.Outlined.VisibilityOff,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        stringResource(R.string.tut_contingut_sensible),
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

/** Una imatge d'adjunt amb la previsualització a la mida ([modifier]) i clic → [onObre]. */
@Composable
private fun ImatgeAdjunta(adjunt: MediaAdjunt, onObre: () -> Unit, modifier: Modifier = Modifier) {
    // Vídeo/GIF: clic el reprodueix inline (a la mida del bloc); el `fullscreen`
    // de la cantonada obri el visor. Imatges: clic obri el visor.
    val multimedia = adjunt.esVideo || adjunt.esGif
    val videoEnMarxa = LocalVideoEnMarxa.current
    // The holder stores a single id, so at most one tapped clip per holder plays inline at a time.
    val reproInline = multimedia && videoEnMarxa.value == adjunt.id
    // Reproducció automàtica: el clip elegit pel coordinador (el més proper al centre de la
    // finestra) es reprodueix sol, sense so, mentre no n'hi ha cap en marxa per clic.
    val autoRepro = LocalAutoReproduccio.current
    // Autoplay yields to any tapped clip: while the holder is non-null, no block autoplays.
    val pertocaAuto = autoRepro != null && multimedia &&
            videoEnMarxa.value == null && autoRepro.elegit == adjunt.id
    val reprodueix = reproInline || pertocaAuto
    // Both this height and boundsInWindow are in pixels, so the distances compare directly, e.g. a
    // 2000 px window and a block centred at 700 report 300.
    val alcadaFinestra = LocalWindowInfo.current.containerSize.height
    val informaPosicio =
        if (autoRepro != null && multimedia) {
            // Runs after every layout change, scrolling included, so the coordinator keeps fresh
            // distances.
            Modifier.onGloballyPositioned { c ->
                val centreBloc = c.boundsInWindow().center.y
                autoRepro.informa(adjunt.id, abs(centreBloc - alcadaFinestra / 2f))
            }
        } else {
            Modifier
        }
    if (autoRepro != null && multimedia) {
        // Removes this id from the coordinator when the block leaves composition or its id
        // changes.
        DisposableEffect(adjunt.id) { onDispose { autoRepro.oblida(adjunt.id) } }
    }
    // Allibera el vídeo en marxa quan el bloc desapareix de la composició.
    if (reproInline) {
        // The effect exists only while reproInline holds, so it also disposes when playback stops;
        // the equality check avoids clearing the id of another clip that has since taken over.
        DisposableEffect(adjunt.id) { onDispose { if (videoEnMarxa.value == adjunt.id) videoEnMarxa.value = null } }
    }
    Box(
        modifier.then(informaPosicio).background(MaterialTheme.colorScheme.surfaceVariant)
            .then(
                when {
                    // While playing inline the block adds no click handler, so a tap does not
                    // restart playback.
                    reproInline -> Modifier
                    // Writing this id stops any other inline clip and, through pertocaAuto,
                    // suppresses autoplay everywhere.
                    multimedia -> Modifier.clickable { videoEnMarxa.value = adjunt.id }
                    else -> Modifier.clickable(onClick = onObre)
                }
            )
    ) {
        if (reprodueix) {
            // If perAlVisor returns null, only the background and the fullscreen button are drawn.
            perAlVisor(adjunt)?.let { item ->
                Reproductor(
                    item,
                    // L'automàtica va sense so; la inline (per clic) en porta.
                    previsualitzacioAnimada = !reproInline,
                )
            }
        } else {
            // Prefers the preview URL; the full URL is used only for plain images, so a video or
            // GIF without preview gets a null model and shows just the background.
            AsyncImage(
                model = adjunt.urlPrevisualitzacio ?: adjunt.url.takeIf { adjunt.esImatge },
                contentDescription = adjunt.description?.takeIf { it.isNotBlank() },
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Videos get a centred play badge, and a duration badge when durada is known.
            if (adjunt.esVideo) {
                Box(
                    Modifier.align(Alignment.Center)
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.55f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.PlayArrow,
                        contentDescription = stringResource(R.string.visor_reprodueix),
                        tint = Color.White,
                    )
                }
                // The duration is shown bottom-right, e.g. 211.9 seconds reads as 3:31.
                adjunt.durada?.let { segons ->
                    Text(
                        duradaCurta(segons),
                        modifier =
                            Modifier.align(Alignment.BottomEnd)
                                .padding(6.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(Color.Black.copy(alpha = 0.6f))
                                .padding(horizontal = 5.dp, vertical = 2.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // GIFs get a label in the same bottom-right corner instead of a duration.
            if (adjunt.esGif) {
                Text(
                    stringResource(R.string.tut_gif),
                    modifier =
                        Modifier.align(Alignment.BottomEnd)
                            .padding(6.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.Black.copy(alpha = 0.6f))
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The ALT label appears bottom-left only for a non-blank description, the same test
            // used for contentDescription.
            adjunt.description?.takeIf { it.isNotBlank() }?.let {
                Text(
                    stringResource(R.string.tut_alt),
                    modifier =
                        Modifier.align(Alignment.BottomStart)
                            .padding(6.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.Black.copy(alpha = 0.6f))
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // Vídeo/GIF: el `fullscreen` de la cantonada atura la reproducció inline i obri el
        // visor. Les imatges no en tenen (el clic general ja les obri el visor).
        if (multimedia) {
            // Clearing the holder before onObre stops the inline clip so it does not keep playing
            // behind the viewer.
            Box(
                Modifier.align(Alignment.TopEnd)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.Black.copy(alpha = 0.55f))
                    .clickable { videoEnMarxa.value = null; onObre() }
                    .padding(4.dp),
            ) {
                Icon(
                    Icons.Outlined.Fullscreen,
                    contentDescription = stringResource(R.string.tut_amplia),
                    modifier = Modifier.size(20.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

/** Durada curta d'un vídeo (`3:31`, o `1:02:05` si en supera l'hora) per al distintiu de la vista prèvia. */
private fun duradaCurta(segons: Double): String {
    // toLong truncates the fraction and maps NaN to 0; negatives are clamped to 0.
    val total = segons.toLong().coerceAtLeast(0)
    val hores = total / 3600
    val minuts = (total % 3600) / 60
    val seg = total % 60
    // Hours appear only from 3600 seconds, e.g. 3725 gives 1 hour, 125 % 3600 / 60 = 2 minutes and
    // 5 seconds, formatted 1:02:05.
    return if (hores > 0) "%d:%02d:%02d".format(hores, minuts, seg) else "%d:%02d".format(minuts, seg)
}
