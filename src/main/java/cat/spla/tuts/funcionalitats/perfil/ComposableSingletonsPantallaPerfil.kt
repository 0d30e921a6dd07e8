/*
 * Holds fixed composable lambdas: row labels for accio_reintenta and three perfil_ texts, plus
 * lazy list items that show either a centred message or a centred loading spinner. Each lambda is
 * stored once on the object, so every reference reads the same instance.
 */
package cat.spla.tuts.funcionalitats.perfil

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R

internal object ComposableSingletonsPantallaPerfil {
  internal val `lambda$-221075143`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.accio_reintenta)) }

  /**
   * The perfil_inactiu message and the perfil_sense_tuts item below use identical styling: full
   * width, 32 dp padding, centred bodyMedium text in onSurfaceVariant.
   */
  internal val `lambda$1394320645`: @Composable LazyItemScope.() -> Unit = {
      Text(text = stringResource(R.string.perfil_inactiu),
          modifier = Modifier.fillMaxWidth().padding(32.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.bodyMedium)
  }

  /**
   * This spinner and the one below are both 28 dp and differ only in padding. Since the box wraps
   * its content, the heights come to 28 + 2×32 = 92 dp here and 28 + 2×24 = 76 dp below.
   */
  internal val `lambda$-1667125828`: @Composable LazyItemScope.() -> Unit = {
      Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center)
      { CircularProgressIndicator(modifier = Modifier.size(28.dp)) }
  }

  internal val `lambda$-572299395`: @Composable LazyItemScope.() -> Unit = {
      Text(text = stringResource(R.string.perfil_sense_tuts),
          modifier = Modifier.fillMaxWidth().padding(32.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.bodyMedium)
  }

  internal val `lambda$522527038`: @Composable LazyItemScope.() -> Unit = {
      Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center)
      { CircularProgressIndicator(modifier = Modifier.size(28.dp)) }
  }

  /**
   * This label and the next two set only their text, so colour and spacing come from the row that
   * hosts them.
   */
  internal val `lambda$-138184735`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.perfil_sollicitud_enviada)) }

  internal val `lambda$2051141272`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.perfil_deixa_de_seguir)) }

  internal val `lambda$636552250`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.perfil_segueix)) }

  /**
   * The body is empty, so invoking this lambda emits no UI at all.
   */
  internal val `lambda$-886893700`: @Composable () -> Unit = { }
}
