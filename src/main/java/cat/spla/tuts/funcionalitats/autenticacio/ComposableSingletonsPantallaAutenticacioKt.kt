/*
 * Keeps three reusable composable content lambdas, each showing one Text labelled from a string
 * resource; the RowScope receiver fits the content slot of Material 3 buttons.
 */
package cat.spla.tuts.funcionalitats.autenticacio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cat.spla.tuts.R

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsPantallaAutenticacioKt {
    /**
     * Being a val in an object, this lambda is created once and the same instance is shared by
     * every caller.
     */
    internal val lambda1786646628: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.auth_connecta))
    }

    internal val lambdaMinus65421534: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.auth_crea_compte))
    }

    internal val lambdaMinus1622756236: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.accio_cancella))
    }
}
