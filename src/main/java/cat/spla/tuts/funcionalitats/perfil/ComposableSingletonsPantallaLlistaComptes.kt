/*
 * Holds fixed composable lambdas: a back-arrow icon described by conversa_enrere, an empty 48 dp
 * box and an accio_reintenta label for row content, and a centred loading spinner for a lazy list
 * item. Each lambda is stored once on the object, so every reference to it reads the same
 * instance.
 */
package cat.spla.tuts.funcionalitats.perfil

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R

internal object ComposableSingletonsPantallaLlistaComptes {
  internal val `lambda$1414140500`: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.conversa_enrere)) }

  /**
   * Draws nothing. It only reserves a 48 by 48 dp square inside the row, taking space without
   * showing or reacting to anything.
   */
  internal val `lambda$-911732247`: @Composable RowScope.() -> Unit = { Box(modifier = Modifier.size(48.dp)) }

  internal val `lambda$-463091177`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.accio_reintenta)) }

  /**
   * The box spans the item's full width with 16 dp padding on each side and centres the spinner
   * horizontally, so the spinner sits in the middle of the list row.
   */
  internal val `lambda$-1580223438`: @Composable LazyItemScope.() -> Unit = {
      Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center)
      { CircularProgressIndicator() }
  }
}
