package cat.spla.tuts.funcionalitats.configuracio

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cat.spla.tuts.R

/**
 * Each lambda captures nothing, so one instance is kept here and reused on every recomposition
 * rather than rebuilt. Named without the `$` so it does not clash with the class of that JVM name
 * that the Compose compiler generates for PantallaConfiguracio.kt.
 */
internal object ComposableSingletonsPantallaConfiguracioKt {
    internal val lambda_387648203: @Composable () -> Unit = {
        Text(stringResource(R.string.configuracio_titol))
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the content description is the
     * only label screen readers get for this icon.
     */
    internal val lambda_491393579: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.conversa_enrere),
        )
    }

    // Empty slot the size of the navigation icon, keeps the title centred
    internal val lambda_401990240: @Composable RowScope.() -> Unit = {
        Box(Modifier.size(48.dp))
    }

    /**
     * The RowScope receiver lets these lambdas fill row-shaped slots.
     */
    internal val lambda_933892730: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.configuracio_esborra))
    }

    internal val lambda_363620924: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.accio_cancella))
    }

    internal val lambda_1237179871: @Composable () -> Unit = {
        Text(stringResource(R.string.configuracio_esborra_titol))
    }

    internal val lambda_1539767669: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.perfil_segueix), style = MaterialTheme.typography.labelLarge)
    }
}
