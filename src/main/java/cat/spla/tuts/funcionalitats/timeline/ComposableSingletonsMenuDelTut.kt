/*
 * Holds ten prebuilt composable lambdas. Each one is created once by composableLambdaInstance
 * under a fixed integer key and kept in a val of this object, so every read returns the same
 * instance instead of a fresh lambda. Each lambda renders one Material3 Text. Its string is
 * resolved by stringResource during composition, so the text follows the current locale and
 * configuration. Lambdas with a RowScope receiver fit content slots that expect RowScope, such as
 * Material3 button content, and the rest fit slots with no receiver. The fields share no mutable
 * state and can be read in any order.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Hoisted composable lambdas of MenuDelTut, one shared instance per key.
internal object ComposableSingletonsMenuDelTut {

/**
 * Plain lambda with no receiver that shows tut_esborra_titol with the default Text style.
 */
internal val `lambda$-866637422`: @Composable () -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    -866637422, false, @Composable fun() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.tut_esborra_titol))
  }) as @Composable () -> Unit

/**
 * Shows tut_esborra_avis with the default style. It takes no receiver, so it fits a slot typed ()
 * -> Unit.
 */
internal val `lambda$-581501519`: @Composable () -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    -581501519, false, @Composable fun() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.tut_esborra_avis))
  }) as @Composable () -> Unit

/**
 * MaterialTheme.colorScheme.error is read inside the body, so the color follows whichever theme
 * wraps the call site at composition time. It is not fixed when the field is first initialised.
 */
internal val `lambda$1257257273`: @Composable RowScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    1257257273, false, @Composable fun RowScope.() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.tut_esborra),color =
        androidx.compose.material3.MaterialTheme.colorScheme.error)
  }) as @Composable RowScope.() -> Unit

/**
 * First of two accio_cancella entries. Both render the same text but are separate instances, each
 * under its own key.
 */
internal val `lambda$1827529079`: @Composable RowScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    1827529079, false, @Composable fun RowScope.() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.accio_cancella))
  }) as @Composable RowScope.() -> Unit

internal val `lambda$986491663`: @Composable () -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    986491663, false, @Composable fun() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.tut_tradueix))
  }) as @Composable () -> Unit

/**
 * Shows accio_dacord with the default style. Another field further down renders identical content
 * under a different key.
 */
internal val `lambda$713018248`: @Composable RowScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    713018248, false, @Composable fun RowScope.() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.accio_dacord))
  }) as @Composable RowScope.() -> Unit

/**
 * The only entry that sets fontWeight. It renders tut_accio_fallida in SemiBold and leaves every
 * other style at the Text default.
 */
internal val `lambda$-243229687`: @Composable () -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    -243229687, false, @Composable fun() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.tut_accio_fallida),fontWeight =
        
 androidx.compose.ui.text.font.FontWeight.SemiBold);
  }) as @Composable () -> Unit

internal val `lambda$710106608`: @Composable RowScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    710106608, false, @Composable fun RowScope.() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.accio_dacord))
  }) as @Composable RowScope.() -> Unit

/**
 * Uses the theme's error color, like the tut_esborra entry, here for tut_denuncia_envia.
 */
internal val `lambda$-731075051`: @Composable RowScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    -731075051, false, @Composable fun RowScope.() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.tut_denuncia_envia),color =
        androidx.compose.material3.MaterialTheme.colorScheme.error)
  }) as @Composable RowScope.() -> Unit

/**
 * Second accio_cancella lambda, with the same body as the earlier one.
 */
internal val `lambda$-1654242477`: @Composable RowScope.() -> Unit =
  androidx.compose.runtime.internal.composableLambdaInstance(
    -1654242477, false, @Composable fun RowScope.() {
    androidx.compose.material3.Text(text =
        androidx.compose.ui.res.stringResource(cat.spla.tuts.R.string.accio_cancella))
  }) as @Composable RowScope.() -> Unit
}
