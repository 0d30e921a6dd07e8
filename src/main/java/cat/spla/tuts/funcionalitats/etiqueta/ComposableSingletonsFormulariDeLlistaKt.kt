/*
 * Holds fixed pieces of composable content for a list form as object-level values. Each lambda is
 * built once, when the object is first used, and the same instance comes back on every read.
 * Resource strings are resolved when the lambda composes, so they follow the current locale.
 * Colors are taken from the current MaterialTheme.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cat.spla.tuts.R

@Suppress("all")
internal object ComposableSingletonsFormulariDeLlistaKt {
    @Suppress("Unused")
    internal val lambdaMinus404380274: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Text(text = androidx.compose.ui.res.stringResource(id = R.string.accio_desa))
    }
    /**
     * The theme's error color marks deleting the list as a destructive action.
     */
    @Suppress("Unused")
    internal val lambda1279295967: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(id = R.string.etiquetes_esborra_llista),
            color = MaterialTheme.colorScheme.error,
        )
    }
    /**
     * The icon has no content description because the text beside it already names the action. The
     * 8 dp spacer keeps the icon and text apart in the row.
     */
    @Suppress("Unused")
    internal val lambdaMinus211408561: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null
        )
        Spacer(Modifier.width(8.dp))
        Text(androidx.compose.ui.res.stringResource(id = R.string.llista_afegeix_etiqueta))
    }
    @Suppress("Unused")
    internal val lambdaMinus1129518240: @Composable (() -> kotlin.Unit) = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = androidx.compose.ui.res.stringResource(id = R.string.accio_cancella)
        )
    }
    /**
     * This uses the same close icon as the cancel lambda above, but it is tinted with the error
     * color and has its own description for removing a tag. Accessibility services can therefore
     * tell the two apart.
     */
    @Suppress("Unused")
    internal val lambda516820415: @Composable (() -> kotlin.Unit) = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = androidx.compose.ui.res.stringResource(id = R.string.llista_treu_etiqueta),
            tint = MaterialTheme.colorScheme.error
        )
    }
}
