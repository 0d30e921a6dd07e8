package cat.spla.tuts.funcionalitats.notificacions

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R

/**
 * Composable singletons for [PantallaNotificacions].
 */
internal object ComposableSingletons {
    /**
     * Each slot is held as a val, so every caller gets the same lambda instance. None of them
     * captures anything; they read only string resources and the theme. Content that needs
     * per-call data cannot live here and must be built where it is used.
     *
     * Not named PantallaNotificacionsKt: the Compose compiler emits its own
     * ComposableSingletons$PantallaNotificacionsKt class for PantallaNotificacions.kt.
     */
    internal object PantallaNotificacions {
        /**
         * Tab title composable.
         */
        internal val titolAppBar: @Composable () -> Unit = {
            Text(text = stringResource(R.string.pestanya_notificacions))
        }

        /**
         * Delete all icon composable.
         */
        internal val iconaEsborrar: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.DeleteSweep,
                contentDescription = stringResource(R.string.notificacions_esborra_totes),
            )
        }

        /**
         * Retry button text composable.
         */
        internal val textBotoReintentar: @Composable (RowScope.() -> Unit) = {
            Text(text = stringResource(R.string.accio_reintenta))
        }

        /**
         * Confirm delete text composable.
         */
        internal val textConfirmar: @Composable (RowScope.() -> Unit) = {
            Text(
                text = stringResource(R.string.notificacions_esborra_totes_confirma),
                color = MaterialTheme.colorScheme.error,
            )
        }

        /**
         * Cancel button text composable.
         */
        internal val textCancellar: @Composable (RowScope.() -> Unit) = {
            Text(text = stringResource(R.string.accio_cancella))
        }

        /**
         * Delete all dialog title composable.
         */
        internal val titolDialeg: @Composable () -> Unit = {
            Text(text = stringResource(R.string.notificacions_esborra_totes))
        }

        /**
         * Delete all dialog warning text composable.
         */
        internal val textDialeg: @Composable () -> Unit = {
            Text(text = stringResource(R.string.notificacions_esborra_totes_avis))
        }

        /**
         * Undo text composable.
         */
        internal val textBotoDesfer: @Composable (RowScope.() -> Unit) = {
            Text(
                text = stringResource(R.string.accio_desfes),
                color = MaterialTheme.colorScheme.inversePrimary,
            )
        }

        /**
         * Loading item composable.
         */
        internal val indicadorCarregantMes: @Composable (LazyItemScope.() -> Unit) = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // No progress value is passed, so the indicator spins with no end. The full-width
                // box with centre alignment puts it in the middle of the list row. The 16 dp
                // padding on every side makes the row 32 dp taller than the indicator.
                CircularProgressIndicator()
            }
        }
    }
}
