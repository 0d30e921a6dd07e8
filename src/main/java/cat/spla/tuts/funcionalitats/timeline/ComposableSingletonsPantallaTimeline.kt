/*
 * Keeps six composable lambdas as vals of one object, each built once by composableLambdaInstance
 * under its own integer key and reused on every read. They cover a round refresh badge, an edit
 * icon, a text label, a lazy-list loading row, a small spinner for an animated-visibility slot and
 * an empty body. Each receiver type (none, RowScope, LazyItemScope, AnimatedVisibilityScope) fixes
 * which kind of slot a lambda can be passed to. Strings and colors are resolved from resources and
 * MaterialTheme during composition, so they track the surrounding locale and theme.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

// Hoisted composable lambdas of PantallaTimeline, one shared instance per key.
internal object `ComposableSingletons$PantallaTimelineKt` {

internal val `lambda$754515754`: @Composable () -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    754515754, false, @Composable fun() {
    // clip comes before background in the modifier chain, so the secondaryContainer fill is drawn
    // only inside the circle. The badge is a square of side ALCADA_CONTROLS, a value defined in
    // this package.
    androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.size(ALCADA_CONTROLS).clip(androidx.compose.foundation.shape.CircleShape).background(androidx.compose.material3.MaterialTheme.colorScheme.secondaryContainer),contentAlignment
        = androidx.compose.ui.Alignment.Center) {
        // The 22.dp icon is centred by the Box's contentAlignment. timeline_refresca becomes its
        // content description for accessibility services.
        androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Outlined.Refresh, androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.timeline_refresca), modifier
            = androidx.compose.ui.Modifier.size(22.dp), tint = androidx.compose.material3.MaterialTheme.colorScheme.onSecondaryContainer);
      }
  }) as @Composable () -> Unit

internal val `lambda$-1008874596`: @Composable () -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    -1008874596, false, @Composable fun() {
    // Edit icon at default size, with timeline_tut_nou as its content description.
    androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Outlined.Edit, androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.timeline_tut_nou))
  }) as @Composable () -> Unit

internal val `lambda$684351386`: @Composable RowScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    684351386, false, @Composable fun RowScope.() {
    // RowScope receiver, so this label can fill a button-style content slot.
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.accio_reintenta))
  }) as @Composable RowScope.() -> Unit

/**
 * The body is empty, so composing this lambda adds no UI.
 */
internal val `lambda$202927814`: @Composable () -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    202927814, false, @Composable fun() {
  }) as @Composable () -> Unit

internal val `lambda$-259302310`: @Composable LazyItemScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    -259302310, false, @Composable fun LazyItemScope.() {
    // The LazyItemScope receiver lets this serve as a lazy list item. The full width plus 16.dp
    // padding gives a centred spinner room on every side.
    androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(16.dp),contentAlignment
        = androidx.compose.ui.Alignment.Center) {
        androidx.compose.material3.CircularProgressIndicator();
      }
  }) as @Composable LazyItemScope.() -> Unit

internal val `lambda$326213042`: @Composable AnimatedVisibilityScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    326213042, false, @Composable fun AnimatedVisibilityScope.() {
    // AnimatedVisibilityScope receiver, so this is content for AnimatedVisibility. The spinner is
    // reduced to 28.dp with a 3.dp stroke.
    androidx.compose.material3.CircularProgressIndicator(modifier =
        androidx.compose.ui.Modifier.size(28.dp), strokeWidth = 3.dp)
  }) as @Composable AnimatedVisibilityScope.() -> Unit
}
