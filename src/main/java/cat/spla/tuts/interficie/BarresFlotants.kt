package cat.spla.tuts.interficie

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Opacitat de la superfície flotant de les barres.
 */
const val OPACITAT_BARRA = 0.55f

/**
 * Opacitat de la franja just sota la barra d'estat (perquè el text s'hi llegeixi).
 */
const val OPACITAT_FRANJA_SISTEMA = 0.85f

/**
 * Alçada dels elements de les barres flotants.
 */
val ALCADA_BARRA_FLOTANT = 56.dp

/**
 * Mida dels botons flotants.
 */
val MIDA_BOTO_FLOTANT = 56.dp

/**
 * Distància des de l'extrem de la barra fins als elements flotants de les cantonades.
 */
val SEPARACIO_FLOTANTS = 16.dp

/**
 * Retorna el color base de les barres flotants (superfície amb transparència).
 */
@Composable
fun colorDeBarraFlotant() = MaterialTheme.colorScheme.surface.copy(alpha = OPACITAT_BARRA)

/**
 * Dibuixa una franja de l'alçada de la barra d'estat, amb una superfície una mica opaca, perquè el
 * text de la barra d'estat (rellotge, bateria, etc.) es vegi clar.
 */
@Composable
fun FranjaDeBarraDEstat(modifier: Modifier = Modifier) {
    // Its height comes only from the status-bar inset, so where the window reports no top inset
    // the strip is zero high and draws nothing. The caller's modifier comes first in the chain, so
    // padding or alignment passed in wraps the strip. The background follows the sizing and fills
    // exactly the inset area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .windowInsetsTopHeight(WindowInsets.statusBars)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = OPACITAT_FRANJA_SISTEMA))
    )
}
