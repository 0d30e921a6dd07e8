/*
 * Holds fixed composable lambdas for the account menu's slots: outlined icons, and labels read
 * from string resources. Each lambda is created once as a property of this object, so every caller
 * gets the same instance instead of a new one on each recomposition. Button labels take a RowScope
 * receiver, and the other entries are plain composables.
 */
package cat.spla.tuts.funcionalitats.arrel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cat.spla.tuts.R

/** Conjunt de composables que retornen els slots del menú de comptes. */
internal object ComposableSingletonsMenuComptesKt {

    /**
     * A null contentDescription makes accessibility services skip this icon.
     */
    internal val personAddIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.PersonAdd, contentDescription = null)
    }

    internal val afegeixText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.comptes_afegeix))
    }

    internal val logoutIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.Logout, contentDescription = null)
    }

    internal val configuracioText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.comptes_configuracio))
    }

    internal val settingsIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Settings, contentDescription = null)
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons. The text is resolved
     * at composition, so it follows the current locale.
     */
    internal val desconnectaButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.comptes_desconnecta))
    }

    internal val cancellaButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.accio_cancella))
    }

    /**
     * This title has no RowScope receiver, unlike the button labels, so it fits a slot that takes
     * a plain composable.
     */
    internal val revocacioFallidaTitol: @Composable () -> Unit = {
        Text(text = stringResource(R.string.comptes_revocacio_fallida_titol))
    }

    internal val reintentaButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.accio_reintenta))
    }

    internal val treuIgualmentButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.comptes_treu_igualment))
    }

}
