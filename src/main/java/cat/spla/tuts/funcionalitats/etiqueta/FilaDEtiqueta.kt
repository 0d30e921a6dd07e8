package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cat.spla.tuts.R
import cat.spla.tuts.interficie.FORMA_DE_CONTENIDOR
import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos

/**
 * Fila genèrica per a etiquetes.
 *
 * Arrodonida amb [FORMA_DE_CONTENIDOR], amb una ombra lleu, clicable tota sencera.
 * Si [subtitol] és null no es pinta res de buit.
 * Opcionalment es pot afegir una [accio] a la dreta del text (per exemple
 * una icona de seguiment).
 */
@Composable
fun FilaDEtiqueta(
    nom: String,
    onObre: () -> Unit,
    modifier: Modifier = Modifier,
    subtitol: String? = null,
    /**
     * Historial recent de l'etiqueta (ordenat de més antic a més nou). Si es
     * proporciona (mínim 2 punts), es pinta una mica de timeline discreta a
     * la dreta. Amb menys de 2 punts no es mostra res, sense espais buits.
     */
    corba: List<Int> = emptyList(),
    /**
     * Acció opcional a la dreta (un punt, segueix/deixa seguir)
     */
    accio: (@Composable () -> Unit)? = null
)
{
    // The clip comes before clickable so the ripple stays inside the rounded shape. It comes after
    // padding, so the outer 16/6 dp margin is not part of the tap area.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(FORMA_DE_CONTENIDOR)
            .clickable(onClick = onObre),
        shape = FORMA_DE_CONTENIDOR,
        color = MaterialTheme.colorScheme.surfaceContainer,
        shadowElevation = 2.dp
    ) {
        // End padding drops to 8.dp when an action follows, so the trailing slot sits closer to
        // the edge.
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = if (accio != null) 8.dp else 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text only the width left over by the curve and the action, so
            // long names ellipsize instead of pushing those out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "#$nom",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge
                )
                if (subtitol != null) Text(
                    subtitol,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            if (corba.size >= 2)
            {
                CorbaDeTendencia(corba, MaterialTheme.colorScheme.primary)
            }

            accio?.invoke()
        }
    }
}


/**
 * Composa el subtítol "X persones en parlen" a partir d'una [EtiquetaAmbUsos]
 * i la finestra de dos dies corresponent.
 */
@Composable
fun subtitolDePersones(etiqueta: EtiquetaAmbUsos): String? {
    val personesDelsDosDies = etiqueta.personesDelsDosDies
    if (personesDelsDosDies <= 0) return null
    // The count picks the plural form; its format arguments are the count and the window length of
    // 2 days.
    return pluralStringResource(
        R.plurals.cerca_persones_en_parlen,
        personesDelsDosDies,
        personesDelsDosDies,
        2
    )
}

/**
 * Mica corba de tendència: una línia suavitzada del recompte de l'historial
 * (d'esquerra a dreta, més antic a més nou). Sense eixos ni etiquetes per no
 * carregar el caixó; només el gest.
 */
@Composable
fun CorbaDeTendencia(valors: List<Int>, color: Color)
{
    // This guard also keeps the canvas maths sound: an empty list would throw in max(), and one
    // point would divide by zero in pasX.
    if (valors.size < 2) return

    Canvas(modifier = Modifier.size(width = 56.dp, height = 28.dp))
    {
        val maxim = valors.max()
        val minim = valors.min()
        val rang = (maxim - minim).toFloat()
        val amplada = size.width
        val alcada = size.height
        // For example, 5 values on a 56.dp width give 4 steps of 14.dp each.
        val pasX = amplada / (valors.size - 1)

        // Si el recompte és pla la línia va pel mig; si no, del mínim al màxim.
        val punts = valors.mapIndexed { i, valor ->
            val y = if (rang == 0f) alcada / 2f
            else alcada - ((valor - minim) / rang) * alcada
            Offset(i * pasX, y)
        }

        // Traç suavitzat amb punts mig entre mostres (quadràtiques que el fan
        // mòrbid sense patir overshoot).
        val ruta = Path().apply {
            moveTo(punts.first().x, punts.first().y)
            for (i in 0 until punts.size - 1)
            {
                val p0 = punts[i]
                val p1 = punts[i + 1]
                val mx = (p0.x + p1.x) / 2f
                val my = (p0.y + p1.y) / 2f
                // Each sample is a control point and each segment ends at a midpoint, so the curve
                // stays between minimum and maximum.
                quadraticTo(p0.x, p0.y, mx, my)
            }
            // The quadratics stop at the last midpoint; this line reaches the final sample.
            lineTo(punts.last().x, punts.last().y)
        }
        drawPath(
            path = ruta,
            color = color,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
    }
}
