package cat.spla.tuts.funcionalitats.adjunts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import cat.spla.tuts.R
import cat.spla.tuts.sistema.xarxa.models.MediaAdjunt
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.abs
import kotlin.math.sin

/**
 * Reproductor inline per a adjunts d'àudio.
 *
 * Botó circular play/pause a l'esquerra i, al costat, una forma d'ona i una
 * barra de progrés amb la posició reproduïda i la durada. Arrossegar o tocar
 * la barra fa cerca. El reproductor es crea en el primer ús i s'allibera en
 * sortir de la composició.
 *
 *  @param adjunt adjunt d'àudio a reproduir; si no té URL no es mostra res.
 */
@Composable
fun ReproductorAudio(adjunt: MediaAdjunt, modifier: Modifier = Modifier) {
   // Without a URL nothing is composed at all, not even an empty row.
   val url = adjunt.url ?: return
   // The duration arrives in seconds, so 12.5 becomes 12_500 ms; a missing value becomes 0, which
   // means unknown until the player reports one.
   ReproductorAudio(
      url = url,
      duradaMs = ((adjunt.durada ?: 0.0) * MIL).toLong(),
      modifier = modifier,
   )
}

@Composable
fun ReproductorAudio(url: String, duradaMs: Long, modifier: Modifier = Modifier) {
   val context = LocalContext.current
   // Every piece of state is keyed by url, so a new URL starts with no player, paused, at position
   // 0, and with the duration passed in.
   val player = remember(url) { mutableStateOf<ExoPlayer?>(null) }
   var reproduint by remember(url) { mutableStateOf(false) }
   var posicioMs by remember(url) { mutableLongStateOf(0L) }
   // This starts as the given duration and is replaced by the player's value only while it is 0 or
   // less.
   var duradaConeguda by remember(url) { mutableLongStateOf(duradaMs) }

   /** Retorna el reproductor existent o el crea i el prepara. */
   fun reproductor(): ExoPlayer =
      player.value ?: ExoPlayer.Builder(context).build().apply {
         setMediaItem(MediaItem.fromUri(url))
         addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(estat: Int) {
               // The duration is read once the player is READY, and only when no positive duration
               // was supplied.
               if (estat == Player.STATE_READY && duradaConeguda <= 0L && duration > 0L) {
                  duradaConeguda = duration
               }
               // When playback ends, this pauses, rewinds to the start and clears the flag, so the
               // button shows play and the next tap replays from the beginning.
               if (estat == Player.STATE_ENDED) {
                  reproduint = false
                  pause()
                  seekTo(0L)
                  posicioMs = 0L
               }
            }
         })
         // Preparing as soon as the player is created means that seeking before the first play
         // also loads the media.
         prepare()
      }.also { player.value = it }

   /** Fa cerca a una fracció (0..1) del total. */
   fun cerca(frac: Float) {
      // With frac 0.25 and a duration of 80_000 ms this seeks to 20_000. While the duration is
      // unknown, every seek goes to 0.
      val pos = (frac.coerceIn(0f, 1f) * duradaConeguda).toLong()
      posicioMs = pos
      // This creates the player if needed, so touching the bar works before play has ever been
      // pressed.
      reproductor().seekTo(pos)
   }

   // Allibera el reproductor en sortir de la composició.
   DisposableEffect(url) { onDispose { player.value?.release(); player.value = null } }
   // Posa en pausa el reproductor en sortir a segon pla (no continua sonant).
   LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
      // The flag is cleared too, so the icon matches the player and the polling loop below stops.
      player.value?.pause()
      reproduint = false
   }
   // Refresca la posició mentre es reprodueix.
   LaunchedEffect(player.value, reproduint) {
      val p = player.value ?: return@LaunchedEffect
      if (!reproduint) return@LaunchedEffect
      while (isActive) {
         posicioMs = p.currentPosition
         // This is a fallback for a duration that was still unknown when the READY callback ran.
         if (duradaConeguda <= 0L && p.duration > 0L) duradaConeguda = p.duration
         delay(INTERVAL_MS)
      }
   }

   // The ratio is clamped because the position can run past a duration that came from metadata.
   val progres = if (duradaConeguda > 0L) (posicioMs.toFloat() / duradaConeguda).coerceIn(0f, 1f) else 0f
   val accent = MaterialTheme.colorScheme.primary
   val apagat = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.30f)

   Row(
      modifier = modifier
         .fillMaxWidth()
         .clip(RoundedCornerShape(14.dp))
         .background(MaterialTheme.colorScheme.surfaceVariant)
         .padding(horizontal = 12.dp, vertical = 10.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
   ) {
      // Botó circular play / pause
      Box(
         modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(accent.copy(alpha = 0.15f))
            .pointerInput(url) {
               // Keyed by url, so the tap handler is rebuilt for a new URL.
               detectTapGestures(onTap = {
                  val p = reproductor()
                  if (reproduint) p.pause() else p.play()
                  reproduint = !reproduint
               })
            },
         contentAlignment = Alignment.Center,
      ) {
         Icon(
            imageVector = if (reproduint) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription =
               stringResource(if (reproduint) R.string.visor_pausa else R.string.visor_reprodueix),
            tint = accent,
         )
      }

      Column(modifier = Modifier.padding(start = 12.dp)) {
         // Forma d'ona
         FormaDona(progres = progres, accent = accent, apagat = apagat)
         Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
               text = minutsISegons(posicioMs),
               modifier = Modifier.width(AMPLADA_DEL_TEMPS),
               style = MaterialTheme.typography.labelSmall,
               color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Barra de progrés (línia fina) per fer cerca, sota la forma d'ona.
            BarraDeProgres(
               progres = progres,
               accent = accent,
               apagat = apagat,
               onCerca = ::cerca,
               modifier = Modifier
                  .weight(1f)
                  .padding(horizontal = 6.dp),
            )
            Text(
               text = minutsISegons(duradaConeguda),
               modifier = Modifier.width(AMPLADA_DEL_TEMPS),
               style = MaterialTheme.typography.labelSmall,
               color = MaterialTheme.colorScheme.onSurfaceVariant,
               textAlign = TextAlign.End,
            )
         }
      }
   }
}

/**
 * Forma d'ona decorativa. Totes les barres tenen una alçada determinística
 * (sinusoide, no depèn d'un senyal real d'àudio); les barres fins al
 * [progres] es pinten amb [accent] i la resta amb [apagat].
 */
@Composable
private fun FormaDona(progres: Float, accent: Color, apagat: Color) {
   Canvas(
      modifier = Modifier
         .fillMaxWidth()
         .height(ALCADA_DE_LONA)
   ) {
      val gruix = AMPLADA_DE_BARRA.toPx()
      val separacio = SEPARACIO_DE_BARRES.toPx()
      val pas = gruix + separacio
      // One gap is added because the last bar needs none after it. For example, with 9 px bars and
      // 9 px gaps, a width of 300 gives 309 / 18 = 17 bars. There is always at least 1 bar, even
      // at zero width.
      val nBarres = ((size.width + separacio) / pas).toInt().coerceIn(1, MAXIM_DE_BARRES)

      for (i in 0 until nBarres) {
         // The first bar has frac 0, so it passes the check below even when progres is 0.
         val frac = i.toFloat() / nBarres
         // Heights lie between 6 and 24 px and depend only on the index, so the shape is identical
         // on every redraw.
         val alcada = (abs(sin(i * FASE + DESPLACAMENT)) * AMPLITUD + BASE_DE_BARRA).toFloat()
         val colorBarra = if (frac <= progres) accent else apagat
         val x = i * pas
         val y = (size.height - alcada) / 2f
         drawRoundRect(
            color = colorBarra,
            topLeft = Offset(x, y),
            size = Size(gruix, alcada),
            cornerRadius = CornerRadius(gruix / 2f),
         )
      }
   }
}

/**
 * Barra de progrés horitzontal i fina, tocable i arrossegable per fer cerca.
 * El tram reproduït es pinta amb [accent] i el restant amb [apagat].
 */
@Composable
private fun BarraDeProgres(
   progres: Float,
   accent: Color,
   apagat: Color,
   onCerca: (Float) -> Unit,
   modifier: Modifier = Modifier,
) {
   // The gesture handlers are kept across recompositions, so they call the latest onCerca.
   val cercaActual by rememberUpdatedState(onCerca)
   Canvas(
      modifier
         .height(ZONA_TOCABLE)
         .pointerInput(Unit) { detectTapGestures { cercaActual(it.x / size.width) } }
         .pointerInput(Unit) {
            // The x position is taken inside the bar, and a drag past either end gives a fraction
            // outside 0..1; cerca clamps it.
            detectHorizontalDragGestures { canvi, _ -> cercaActual(canvi.position.x / size.width) }
         }
   ) {
      val gruix = GRUIX_DE_LA_BARRA.toPx()
      val centreY = size.height / 2f
      drawLine(
         color = apagat,
         start = Offset(0f, centreY),
         end = Offset(size.width, centreY),
         strokeWidth = gruix,
         cap = StrokeCap.Round,
      )
      // At zero progress this is skipped, so the round cap leaves no accent dot at the left edge.
      if (progres > 0f) {
         drawLine(
            color = accent,
            start = Offset(0f, centreY),
            end = Offset(size.width * progres, centreY),
            strokeWidth = gruix,
            cap = StrokeCap.Round,
         )
      }
   }
}

private fun minutsISegons(ms: Long): String {
   // The remainder is truncated, so 125_900 ms shows as "2:05". Negative values show as "0:00".
   val total = (ms / MIL).coerceAtLeast(0L)
   return "%d:%02d".format(total / 60, total % 60)
}

// region constants

private val ALCADA_DE_LONA = 28.dp

/** Amplada d'una barreta de la forma d'ona, en dp. */
private val AMPLADA_DE_BARRA = 3.dp

/** Distància entre barretes, en dp. */
private val SEPARACIO_DE_BARRES = 3.dp

/** Alçada de la zona tocable de la barra de progrés, en dp. */
private val ZONA_TOCABLE = 24.dp

/** Gruix de la barra de progrés, en dp. */
private val GRUIX_DE_LA_BARRA = 3.dp

private val AMPLADA_DEL_TEMPS = 36.dp

/** Nombre màxim de barretes de la forma d'ona. */
private const val MAXIM_DE_BARRES = 60

/** Alçada base de cada barreta, en px. */
private const val BASE_DE_BARRA = 6.0

/** Amplitud de la sinusoide (alça les barretes sobre la base), en px. */
private const val AMPLITUD = 18.0

/** Factor de fase de la sinusoide (com s'estira l'ona pel llarg). */
private const val FASE = 0.55

/** Desplaçament inicial de la sinusoide. */
private const val DESPLACAMENT = 0.30

/** Milisegons en un segon. */
private const val MIL = 1_000L

/** Freqüència (ms) de refresc de la posició mentre es reprodueix. */
private const val INTERVAL_MS = 100L

// endregion constants
