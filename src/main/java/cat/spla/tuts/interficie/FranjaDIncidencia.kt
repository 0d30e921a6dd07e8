/*
 * Shows an error-coloured strip near the top of the screen while a network incident is present,
 * animating it in and out as the incident appears or clears. recordaText turns the incident into a
 * string resource, and for an exceeded limit with a known reset instant it adds that instant as a
 * short local time from horaDe.
 */
package cat.spla.tuts.interficie

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R
import cat.spla.tuts.sistema.xarxa.Incidencia
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Franja **flotant** que avisa de l'estat de la xarxa: sense connexió o
 * límit superat (amb l'hora de reinici, si se sap).
 *
 * Es mostra només si hi ha incidència, sota la barra flotant.
 */
@Composable
fun FranjaDIncidencia(
    incidencia: Incidencia?,
    modifier: Modifier = Modifier,
) {
    // Fills the available space only so the strip can be aligned top centre; the strip keeps its
    // own height.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Shown exactly while incidencia is non-null; the offset -it starts and ends the slide one
        // full strip height above, so it drops in and leaves upwards, below the status bar and
        // floating bar.
        AnimatedVisibility(
            visible = incidencia != null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(top = ALCADA_BARRA_FLOTANT + 16.dp),
            enter = slideInVertically { -it } + fadeIn(),
            exit = slideOutVertically { -it } + fadeOut(),
        ) {
            // Content stays composed through the exit animation after incidencia turns null, so
            // recordaText must still return text for null.
            val text = recordaText(incidencia)
            // The outer 16 dp padding acts as a margin outside the clipped background; the inner
            // 12/8 dp padding spaces the text within it.
            Text(
                text = text,
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/** Composa el text de l'incidència. */
@Composable
private fun recordaText(incidencia: Incidencia?): String = when (incidencia) {
    // A known reinici is shown in local format, e.g. 14:30 UTC on a UTC+1 device becomes 15:30 or
    // 3:30 PM by locale; otherwise the generic limit text appears.
    Incidencia.SenseXarxa,
    null -> stringResource(R.string.incidencia_sense_xarxa)

    is Incidencia.LimitSuperat -> incidencia.reinici
        ?.let { stringResource(R.string.incidencia_limit_amb_hora, horaDe(it)) }
        ?: stringResource(R.string.incidencia_limit)
}

/** Formata l'[Instant] de reinici com a hora curta (zona horària i format locals). */
private fun horaDe(instant: Instant): String =
    DateTimeFormatter
        .ofLocalizedTime(FormatStyle.SHORT)
        .withZone(ZoneId.systemDefault())
        .format(instant)
