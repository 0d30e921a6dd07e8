/*
 * Holds, as values built once when the object is first used, the fixed icon and text content the
 * publish screen hands to its composables: a cancel icon, save and cancel button labels, two
 * further text labels, icons for removing a preview, audio, an image, a poll or a poll option, and
 * a stop-recording icon. Nine of the eleven values wrap their block with composableLambdaInstance
 * under a distinct fixed key, untracked, then cast the result to a plain composable function type.
 * The two button labels are row-scoped and are kept as bare lambdas through contingutFila instead.
 * Every use reads the same stored instance.
 */
@file:Suppress("unused")

package cat.spla.tuts.funcionalitats.publicar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.RemoveCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cat.spla.tuts.R

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming", "UNCHECKED_CAST")
// Not named ComposableSingletons$PantallaPublicarKt: the Compose compiler emits that class itself
// for PantallaPublicar.kt.
internal object ComposableSingletonsPantallaPublicarKt {
    // Icona de cancel·lar
    internal val `lambda$-1983609869` = composableLambdaInstance(
        key = -1983609869, tracked = false,
        block = contingut {
            // The cancel string is also used by the row-scoped label below, so editing
            // accio_cancella changes both this icon's description and the button text.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.accio_cancella),
            )
        },
    ) as @Composable () -> Unit

    // Botó "Desa"
    internal val `lambda$236743044` = contingutFila {
        // This value has no key and no tracking flag, because the lambda itself is stored and
        // invoked inside the caller's row scope.
        Text(text = stringResource(R.string.accio_desa))
    }

    // Botó "Cancel·la"
    internal val `lambda$-1168448634` = contingutFila {
        Text(text = stringResource(R.string.accio_cancella))
    }

    internal val `lambda$-1901526773` = composableLambdaInstance(
        key = -1901526773, tracked = false,
        block = contingut {
            // This is a text-only slot, so any styling comes from the composable that receives it.
            Text(text = stringResource(R.string.publicar_alt_titol))
        },
    ) as @Composable () -> Unit

    // Botó "treu previsualització"
    internal val `lambda$260343438` = composableLambdaInstance(
        key = 260343438, tracked = false,
        block = contingut {
            // The icon is sized to 16 dp and tinted with onSurfaceVariant. That colour is read
            // from MaterialTheme while composing, so it follows whichever theme is active.
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = stringResource(R.string.publicar_treu_previsualitzacio),
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
    ) as @Composable () -> Unit

    internal val `lambda$465795191` = composableLambdaInstance(
        key = 465795191, tracked = false,
        block = contingut {
            // This text-only slot has the same shape as the label above.
            Text(text = stringResource(R.string.publicar_avis_escriu))
        },
    ) as @Composable () -> Unit

    // Botó "treu àudio"
    internal val `lambda$-809307651` = composableLambdaInstance(
        key = -809307651, tracked = false,
        block = contingut {
            // The icon is 18 dp with the default tint, the same as the poll-removal icon further
            // down.
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = stringResource(R.string.publicar_audio_treu),
                modifier = Modifier.size(18.dp),
            )
        },
    ) as @Composable () -> Unit

    // Botó "atura gravació" (stop)
    internal val `lambda$-1202704238` = composableLambdaInstance(
        key = -1202704238, tracked = false,
        block = contingut {
            // The error colour from the theme marks the stop action. There is no size modifier, so
            // the icon's default size applies.
            Icon(
                imageVector = Icons.Filled.Stop,
                contentDescription = stringResource(R.string.publicar_atura_gravacio),
                tint = MaterialTheme.colorScheme.error,
            )
        },
    ) as @Composable () -> Unit

    // Treu imatge (close blanc)
    internal val `lambda$-1522289204` = composableLambdaInstance(
        key = -1522289204, tracked = false,
        block = contingut {
            // The icon uses a fixed white tint rather than a theme colour, so it looks the same in
            // light and dark themes.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.publicar_treu_imatge),
                modifier = Modifier.size(16.dp),
                tint = Color.White,
            )
        },
    ) as @Composable () -> Unit

    internal val `lambda$-2143049735` = composableLambdaInstance(
        key = -2143049735, tracked = false,
        block = contingut {
            // The close icon matches the audio-removal one above, differing only in its
            // description string.
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = stringResource(R.string.publicar_enquesta_treu),
                modifier = Modifier.size(18.dp),
            )
        },
    ) as @Composable () -> Unit

    internal val `lambda$-1681961443` = composableLambdaInstance(
        key = -1681961443, tracked = false,
        block = contingut {
            // The icon uses the same error tint as the stop icon, again with the default size.
            Icon(
                imageVector = Icons.Outlined.RemoveCircleOutline,
                contentDescription = stringResource(R.string.publicar_enquesta_treu_opcio),
                tint = MaterialTheme.colorScheme.error,
            )
        },
    ) as @Composable () -> Unit

    // Retornen el contingut componible tal qual, per passar-lo com a bloc del lambda
    private fun contingut(block: @Composable () -> Unit): Any = block

    /**
     * Row-scoped content is kept as the block itself: Kotlin's cast of a ComposableLambda to a
     * receiver function type checks the arity against Function2 and fails at class init.
     */
    private fun contingutFila(block: @Composable RowScope.() -> Unit): @Composable RowScope.() -> Unit = block
}
