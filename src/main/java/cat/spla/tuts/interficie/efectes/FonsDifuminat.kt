package cat.spla.tuts.interficie.efectes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val RADI_PER_DEFECTE = 32.dp

/**
 * Crea la capa que registra el contingut de fons.
 */
@Composable
fun recordaCapaDeFons(): GraphicsLayer = rememberGraphicsLayer()

/**
 * Registra el contingut dibuixat en una capa sense alterar-ne l'aparença.
 */
fun Modifier.gravaAlFons(capa: GraphicsLayer): Modifier = drawWithContent {
    capa.record { this@drawWithContent.drawContent() }
    // Recording alone draws nothing on screen, so the content is drawn again.
    drawContent()
}

/**
 * Pinta com a fons una captura difuminada de la capa.
 *
 * La captura comença a l'origen de l'arrel i la dibuixem desplaçada per la
 * posició d'aquest element, de manera que només es veu la zona que queda
 * darrere seu.
 *
 * El radi es converteix a píxels amb LocalDensity.current.
 */
fun Modifier.fonsDifuminat(
    capa: GraphicsLayer,
    radi: Dp = RADI_PER_DEFECTE,
): Modifier = composed {
    var posicioCapa by remember { mutableStateOf(Offset.Zero) }
    val radiPx = LocalDensity.current.run { radi.toPx() }
    val capaDifuminada = rememberGraphicsLayer()

    onGloballyPositioned { posicioCapa = it.positionInRoot() }
        .drawBehind {
            capaDifuminada.record {
                val xCapa = -posicioCapa.x
                val yCapa = -posicioCapa.y
                // The capture starts at the root origin, so shifting by minus this element's root
                // position lines up the area behind it: at (40, 100) the capture is drawn at (-40,
                // -100).
                drawContext.transform.translate(xCapa, yCapa)
                try {
                    drawLayer(capa)
                } finally {
                    // Undone in finally so the shift stays off the canvas even if drawLayer
                    // throws.
                    drawContext.transform.translate(-xCapa, -yCapa)
                }
            }
            // Clamp repeats the edge pixels, so the blur does not fade to transparent at the
            // borders.
            capaDifuminada.renderEffect = BlurEffect(
                radiusX = radiPx,
                radiusY = radiPx,
                edgeTreatment = TileMode.Clamp,
            )
            drawLayer(capaDifuminada)
        }
}
