package cat.spla.tuts.funcionalitats.adjunts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.PlayerSurface
import androidx.media3.ui.compose.SURFACE_TYPE_TEXTURE_VIEW
import androidx.media3.ui.compose.modifiers.resizeWithContentScale
import androidx.media3.ui.compose.state.MuteButtonState
import androidx.media3.ui.compose.state.rememberMuteButtonState
import androidx.media3.ui.compose.state.rememberPlayPauseButtonState
import androidx.media3.ui.compose.state.rememberPresentationState
import androidx.media3.ui.compose.state.rememberProgressStateWithTickCount
import coil3.compose.AsyncImage
import cat.spla.tuts.R

// Nombre de tics de la barra de progrés.
private const val TICS_DE_LA_BARRA = 200

// Color de fons dels controls situats a la part inferior del vídeo.
private val FOSC_DELS_CONTROLS = Color.Black.copy(alpha = 0.45f)

/**
 * Reproductor de vídeos Media3.
 *
 * Els estats de Media3 (`PlayPauseButtonState`, `ProgressStateWithTickCount`,
 * `MuteButtonState`, `PresentationState`) exposen tots els events i
 * operacions que necessitem.
 */
@OptIn(UnstableApi::class)
@Suppress("DEPRECATION")
@Composable
fun Reproductor(
    adjunt: AdjuntDelVisor,
    modifier: Modifier = Modifier,
    // Es reprodueix en bucle, sense so i sense controls, com un GIF.
    previsualitzacioAnimada: Boolean = false,
) {
    val context = LocalContext.current
    // True for GIF attachments and for animated previews. It sets looping, silent volume and hides
    // the controls. It is not a key of the remember below, so only a change of URL or preview flag
    // rebuilds the player.
    val esGif = adjunt.tipus == TipusDAdjunt.GIF || previsualitzacioAnimada
    // Es crea una nova instància d'ExoPlayer quan canvia la URL o el mode de previsualització.
    val reproductor = remember(previsualitzacioAnimada, adjunt.url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(adjunt.url))
            repeatMode = if (esGif) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            volume = if (esGif) 0f else 1f
            playWhenReady = true
            prepare()
        }
    }

    // Keyed on the player, so the old instance is released whenever remember builds a new one, and
    // on leaving composition.
    DisposableEffect(reproductor) {
        onDispose { reproductor.release() }
    }

    // Nothing resumes playback on ON_RESUME, so the player stays paused when the screen returns.
    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        reproductor.pause()
    }

    val state = rememberPresentationState(reproductor)
    val density = LocalDensity.current

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The surface is scaled to the video size with Fit, so the whole frame stays visible with
        // bars on the spare sides.
        PlayerSurface(
            player = reproductor,
            modifier = Modifier.resizeWithContentScale(
                contentScale = ContentScale.Fit,
                sourceSizeDp = state.videoSizeDp,
                density = density,
            ),
            surfaceType = SURFACE_TYPE_TEXTURE_VIEW,
        )

        // Utilitzem una imatge de previsualització mentre no hi ha cap fotograma del vídeo.
        if (state.coverSurface) {
            // Without a preview URL nothing covers the surface until the first frame arrives.
            adjunt.urlPrevisualitzacio?.let { url ->
                AsyncImage(
                    model = url,
                    contentDescription = adjunt.alt,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
        }

        // Animated and GIF playback has no controls, so the user cannot pause, seek or unmute it.
        if (!esGif) {
            ControlsDeVideo(
                reproductor = reproductor,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}

/**
 * Barra de controls del vídeo: play/pause, temps, progrés i mute.
 * Els estats [PlayPauseButtonState], [ProgressStateWithTickCount] i
 * [MuteButtonState] exposen mètodes com `onClick` o
 * `updateCurrentPositionProgress` per a dur a terme l'acció
 * corresponent.
 */
@OptIn(UnstableApi::class)
@Suppress("DEPRECATION")
@Composable
private fun ControlsDeVideo(
    reproductor: Player,
    modifier: Modifier = Modifier,
) {
    val state = rememberPlayPauseButtonState(reproductor)
    val muteState = rememberMuteButtonStateSegur(reproductor)
    // With 200 ticks the position updates in steps of 1/200 of the duration. For example, a 100 s
    // video updates every 0.5 s.
    val progress = rememberProgressStateWithTickCount(reproductor, TICS_DE_LA_BARRA)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(FOSC_DELS_CONTROLS)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            onClick = state::onClick,
            enabled = state.isEnabled,
        ) {
            Icon(
                imageVector = if (state.showPlay) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                contentDescription = stringResource(
                    if (state.showPlay) R.string.visor_reprodueix else R.string.visor_pausa
                ),
                tint = Color.White,
            )
        }
        Text(
            text = tempsDeVideo(progress.currentPositionProgress, progress.durationMs),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
        Slider(
            value = progress.currentPositionProgress.coerceIn(0f, 1f),
            onValueChange = progress::updateCurrentPositionProgress,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            // Només es pot moure la barra quan el reproductor ho permet.
            enabled = progress.changingProgressEnabled,
        )
        if (muteState != null) {
            IconButton(
                onClick = muteState::onClick,
                enabled = muteState.isEnabled,
            ) {
                Icon(
                    imageVector = if (muteState.showMuted) {
                        Icons.AutoMirrored.Filled.VolumeOff
                    } else {
                        Icons.AutoMirrored.Filled.VolumeUp
                    },
                    contentDescription = stringResource(
                        if (muteState.showMuted) R.string.visor_activa_so else R.string.visor_silencia
                    ),
                    tint = Color.White,
                )
            }
        }
    }
}

/**
 * Embolcall de `rememberMuteButtonState`: retorna null quan el
 * reproductor no permet silenciar-lo.
 */
@OptIn(UnstableApi::class)
@Suppress("DEPRECATION")
@Composable
private fun rememberMuteButtonStateSegur(
    reproductor: Player,
): MuteButtonState? {
    val state = rememberMuteButtonState(reproductor)
    // Null while isEnabled is false, so the mute button is left out of the row rather than shown
    // disabled.
    return state.takeIf { it.isEnabled }
}

/** Formata el temps actual i la duració total en format `m:ss / m:ss`, com a text descriptiu del progrés del vídeo. */
private fun tempsDeVideo(progres: Float, duradaMs: Long): String {
    // An unknown, zero or negative duration shows no text rather than "0:00 / 0:00".
    if (duradaMs <= 0L) return ""
    // Example: progres 0.5 and duradaMs 90_000 give 45_000 ms, shown as "0:45 / 1:30".
    val posicioMs = (progres.coerceIn(0f, 1f) * duradaMs).toLong()
    return "${minutsISegons(posicioMs)} / ${minutsISegons(duradaMs)}"
}

private fun minutsISegons(ms: Long): String {
    // Sub-second remainders are dropped, so 59_999 ms shows as "0:59".
    val total = ms / 1000
    // Minutes do not wrap into hours. For example, 3_725_000 ms gives "62:05".
    return "%d:%02d".format(total / 60, total % 60)
}
