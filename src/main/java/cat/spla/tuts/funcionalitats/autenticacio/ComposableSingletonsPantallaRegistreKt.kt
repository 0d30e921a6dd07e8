/*
 * Keeps reusable composable content lambdas for buttons and labels: all but one show a single Text
 * from a string resource, and one draws a back-arrow Icon. Most take a RowScope receiver to fit
 * Material 3 button content; two take no receiver, so they suit plain composable slots instead.
 * The strings are resolved with stringResource during composition, so they follow the current
 * configuration.
 */
package cat.spla.tuts.funcionalitats.autenticacio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cat.spla.tuts.R

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsPantallaRegistreKt {
    internal val lambda589523461: @Composable (() -> Unit) = @Composable {
        // The registre_enrere string is used here as the icon's content description, which
        // accessibility services read in place of the image.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.registre_enrere))
    }

    internal val lambdaMinus1316515905: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.accio_reintenta))
    }

    internal val lambdaMinus1954015150: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.registre_enrere))
    }

    internal val lambdaMinus145307234: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.registre_obre_web))
    }

    /**
     * Shows the same label as lambdaMinus1954015150; the two are kept as separate instances.
     */
    internal val lambda1025901437: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.registre_enrere))
    }

    internal val lambda2011215890: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.registre_obre_correu))
    }

    internal val lambda1608741780: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.registre_reenvia))
    }

    internal val lambdaMinus402721569: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.accio_dacord))
    }

    internal val lambdaMinus248106371: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.registre_envia))
    }

    internal val lambda162503995: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.accio_cancella))
    }

    /**
     * Same label as lambda1608741780 but without the RowScope receiver, so it fits a slot typed ()
     * -> Unit.
     */
    internal val lambda1476848534: @Composable (() -> Unit) = @Composable {
        Text(text = stringResource(R.string.registre_reenvia))
    }

    internal val lambda1642837817: @Composable (RowScope.() -> Unit) = @Composable {
        Text(stringResource(R.string.registre_hi_estic_dacord))
    }

    internal val lambdaMinus1306635657: @Composable (RowScope.() -> Unit) = @Composable {
        Text(stringResource(R.string.registre_no_hi_estic_dacord))
    }
}
