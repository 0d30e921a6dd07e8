/*
 * Holds the attachment viewer's fixed composable pieces as lambdas stored once in an object and
 * reused, not rebuilt: white close and actions icons with localized descriptions, a snackbar
 * wrapper, and text and icon pairs for share, save and copy.
 */
package cat.spla.tuts.funcionalitats.adjunts

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import cat.spla.tuts.R

internal object ComposableSingletonsPantallaVisor {
  /**
   * The white tint is hard-coded, so the icon keeps that colour whatever the theme.
   */
  val tancaIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.visor_tanca),
        tint = Color.White,
    )
  }
  /**
   * Passes the given SnackbarData straight to the Material 3 Snackbar with its default styling.
   */
  val snackbar: @Composable (SnackbarData) -> Unit = { dades -> Snackbar(snackbarData = dades) }
  val accionsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.MoreHoriz,
        contentDescription = stringResource(R.string.visor_accions),
        tint = Color.White,
    )
  }
  val comparteixText: @Composable () -> Unit = { Text(text = stringResource(R.string.visor_comparteix)) }
  /**
   * A null contentDescription leaves this icon unannounced by accessibility services; downloadIcon
   * and copyIcon do the same.
   */
  val shareIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Share, contentDescription = null)
  }
  val desaText: @Composable () -> Unit = { Text(text = stringResource(R.string.visor_desa)) }
  val downloadIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Download, contentDescription = null)
  }
  val copiaText: @Composable () -> Unit = { Text(text = stringResource(R.string.visor_copia)) }
  val copyIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.ContentCopy, contentDescription = null)
  }
}
