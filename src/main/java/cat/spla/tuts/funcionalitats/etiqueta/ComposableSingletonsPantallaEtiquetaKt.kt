/*
 * Holds fixed composable content for a single-tag screen: a retry label for a RowScope slot, a
 * centered loading row for a lazy list, and a back-arrow icon. Each is an object-level value,
 * created once on first access and reused after that.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cat.spla.tuts.R

@Suppress("all")
internal object ComposableSingletonsPantallaEtiquetaKt {
    @Suppress("Unused")
    internal val lambda1447020957: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Text(androidx.compose.ui.res.stringResource(id = R.string.accio_reintenta))
    }
    /**
     * Full width plus 24 dp of padding gives the loading item a row of its own in the lazy list,
     * with the indicator centered inside it.
     */
    @Suppress("Unused")
    internal val lambda514611463: @Composable (LazyItemScope.() -> kotlin.Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            // A fixed 28 dp size keeps the spinner small within the padded row.
            CircularProgressIndicator(modifier = Modifier.size(28.dp))
        }
    }
    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts.
     */
    @Suppress("Unused")
    internal val lambda1936677987: @Composable (() -> kotlin.Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(id = R.string.conversa_enrere)
        )
    }
}
