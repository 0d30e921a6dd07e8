/*
 * Maps each Visibilitat value to its icon, its translated label, and a separate badge icon that
 * only the more restricted values have. Every mapping is an exhaustive when, so a new Visibilitat
 * value will not compile until each function handles it.
 */
package cat.spla.tuts.interficie

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AlternateEmail
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material.icons.outlined.Public
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import cat.spla.tuts.R
import cat.spla.tuts.sistema.xarxa.models.Visibilitat

/**
 * Icona que representa la visibilitat.
 */
fun iconaDeVisibilitat(visibilitat: Visibilitat): ImageVector =
    when (visibilitat) {
        Visibilitat.PUBLIC -> Icons.Outlined.Public
        // The open lock sets unlisted apart from the closed lock of private.
        Visibilitat.NO_LLISTAT -> Icons.Outlined.LockOpen
        Visibilitat.PRIVAT -> Icons.Outlined.Lock
        Visibilitat.DIRECTE -> Icons.Outlined.Mail
    }

/** Nom traduït de la visibilitat. */
@Composable
fun nomDeVisibilitat(visibilitat: Visibilitat): String = stringResource(
    when (visibilitat) {
        // The label comes from string resources and follows the device locale, which is why only
        // this function is composable.
        Visibilitat.PUBLIC -> R.string.visibilitat_public
        Visibilitat.NO_LLISTAT -> R.string.visibilitat_no_llistat
        Visibilitat.PRIVAT -> R.string.visibilitat_privat
        Visibilitat.DIRECTE -> R.string.visibilitat_directe
    }
)

/** Icona del rètol de visibilitat; null per a les visibilitats que no en mostren. */
fun iconaDeRetolDeVisibilitat(visibilitat: Visibilitat): ImageVector? =
    when (visibilitat) {
        // Null tells callers to draw no badge for these values.
        Visibilitat.PUBLIC, Visibilitat.NO_LLISTAT -> null
        Visibilitat.PRIVAT -> Icons.Outlined.Lock
        // The badge uses the at-sign while iconaDeVisibilitat uses the mail icon, so the two
        // differ for direct.
        Visibilitat.DIRECTE -> Icons.Outlined.AlternateEmail
    }
