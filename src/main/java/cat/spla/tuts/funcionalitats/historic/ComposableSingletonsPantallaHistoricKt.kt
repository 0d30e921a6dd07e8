/*
 * Holds the history screen's composable lambdas that capture no state as fields of one object, so
 * each is built once and the same instance is returned on every access. Two render string-resource
 * text, one draws the back arrow, one is a spacer.
 */
package cat.spla.tuts.funcionalitats.historic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import cat.spla.tuts.R

// Lambdes composables sense captures de la pantalla d'històric.
internal object ComposableSingletonsPantallaHistoricKt {
  val `lambda1272827432App`: @Composable (() -> Unit) = @Composable {
    Text(text = stringResource(R.string.historic_titol))
  }

  val `lambda872323384App`: @Composable (() -> Unit) = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.conversa_enrere))
  }

  /**
   * Reads the retry label; the RowScope receiver fits content slots laid out in a row.
   */
  val `lambda797553061App`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = stringResource(R.string.accio_reintenta))
  }

  val `lambda2128318867App`: @Composable (RowScope.() -> Unit) = @Composable {
    // Draws nothing and only reserves a 48 dp square.
    Box(Modifier.size(Dp(48.0F)))
  }
}
