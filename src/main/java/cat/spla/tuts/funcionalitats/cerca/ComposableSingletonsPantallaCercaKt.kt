package cat.spla.tuts.funcionalitats.cerca

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R

/**
 * holds composable lambdas that capture no state, so each value is a single shared instance reused
 * on every recomposition. Several entries draw the same thing (two loading indicators, three
 * cerca_sense_tendencies messages) but are separate values, so changing one leaves the others as
 * they are. The search icon has a null content description, so screen readers skip it, while the
 * clear icon is labelled because it is an action. Both icons are 18.dp, and the follow label is
 * kept to one line.
 */
internal object ComposableSingletonsPantallaCercaKt {
  /**
   * text de suggeriment del camp de cerca
   */
  internal val `lambda$395061885`: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.cerca_placeholder)
    )
  }

  /**
   * icona de lupa del camp de cerca
   */
  internal val `lambda$1755532124`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Search,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
  }

  /**
   * icona per netejar el camp de cerca
   */
  internal val `lambda$797984482`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.cerca_neteja),
      modifier = Modifier.size(18.dp)
    )
  }

  /**
   * indicador de càrrega
   */
  internal val `lambda$_2090149319`: @Composable LazyItemScope.() -> Unit = {
    Carregant()
  }

  /**
   * indicador de càrrega
   */
  internal val `lambda$_1520440088`: @Composable LazyItemScope.() -> Unit = {
    Carregant()
  }

  /**
   * el text "Sense tendències"
   */
  internal val `lambda$1678334064`: @Composable LazyItemScope.() -> Unit = {
    MissatgeCentrat(stringResource(R.string.cerca_sense_tendencies))
  }

  /**
   * el text "Sense tendències"
   */
  internal val `lambda$_16679065`: @Composable LazyItemScope.() -> Unit = {
    MissatgeCentrat(stringResource(R.string.cerca_sense_tendencies))
  }

  /**
   * capçalera de les etiquetes en tendència
   */
  internal val `lambda$99518846`: @Composable LazyItemScope.() -> Unit = {
    Capcalera(stringResource(R.string.cerca_etiquetes_tendencia))
  }

  /**
   * missatge quan no hi ha res a suggerir
   */
  internal val `lambda$1201600552`: @Composable LazyItemScope.() -> Unit = {
    MissatgeCentrat(stringResource(R.string.cerca_res_a_suggerir))
  }

  /**
   * capçalera dels comptes suggerits per seguir
   */
  internal val `lambda$1317798463`: @Composable LazyItemScope.() -> Unit = {
    Capcalera(stringResource(R.string.cerca_qui_seguir))
  }

  /**
   * el text "Sense tendències"
   */
  internal val `lambda$_1875087127`: @Composable LazyItemScope.() -> Unit = {
    MissatgeCentrat(stringResource(R.string.cerca_sense_tendencies))
  }

  /**
   * text "Segueix" del botó
   */
  internal val `lambda$663599340`: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.perfil_segueix),
      maxLines = 1,
      style = MaterialTheme.typography.labelMedium
    )
  }
}
