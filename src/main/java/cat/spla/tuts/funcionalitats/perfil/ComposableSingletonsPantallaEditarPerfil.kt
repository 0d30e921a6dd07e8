/*
 * Holds fixed composable lambdas that show the string resources perfil_edita, perfil_edita_desa
 * and accio_reintenta as text, and two Close icons described by accio_cancella and
 * perfil_edita_treu_camp. Each lambda is stored once on the object, so every reference reads the
 * same instance.
 */
package cat.spla.tuts.funcionalitats.perfil

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R

internal object ComposableSingletonsPantallaEditarPerfil {
  internal val `lambda$1500996843`: @Composable () -> Unit = { Text(text = stringResource(R.string.perfil_edita)) }

  internal val `lambda$-4211317`: @Composable () -> Unit = { Icon(imageVector = Icons.Outlined.Close, contentDescription = stringResource(R.string.accio_cancella)) }

  internal val `lambda$880398869`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.perfil_edita_desa)) }

  internal val `lambda$160432259`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.accio_reintenta)) }

  /**
   * Unlike the other Close icon, this one is fixed at 18 dp and tinted with the theme's
   * onSurfaceVariant colour instead of the default content colour, which makes it a smaller, muted
   * mark.
   */
  internal val `lambda$1804080843`: @Composable () -> Unit = {
      Icon(imageVector = Icons.Outlined.Close,
          contentDescription = stringResource(R.string.perfil_edita_treu_camp),
          modifier = Modifier.size(18.dp),
          tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
