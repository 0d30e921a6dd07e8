package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.RadioButtonChecked
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R
import cat.spla.tuts.interficie.format.LocalAra
import cat.spla.tuts.sistema.xarxa.models.Enquesta
import cat.spla.tuts.sistema.xarxa.models.OpcioDEnquesta
import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeParseException

/**
 * L'enquesta d'un tut.
 *
 * Si l'enquesta es pot votar i no és pròpia, es mostren les opcions votables i, quan n'hi ha
 * alguna de triada, el botó **Vota**. Si no, es mostren els resultats (percentatge i barra de
 * cada opció). Una enquesta votable també permet consultar els resultats sense votar, i una
 * de no expirada permet **Actualitza** el recompte.
 *
 * A sota s'hi afegeix el **nombre de vots** i el temps **que queda**,
 * o **Finalitzada** si ja ha expirat.
 *
 * @param enquesta l'[Enquesta] a mostrar.
 * @param esPropia si el tut és de l'usuari actiu (les enquestes pròpies mostren els resultats).
 * @param votant si hi ha un vot en curs (deshabilita el botó **Vota**).
 * @param actualitzant si hi ha una actualització en curs (deshabilita **Actualitza**).
 * @param onVota es crida amb els índexs ordenats de les opcions triades.
 * @param onActualitza es crida en prémer **Actualitza**.
 * @param modifier el [Modifier] extern del component.
 */
@Composable
fun EnquestaDelTut(
  enquesta: Enquesta,
  esPropia: Boolean,
  votant: Boolean,
  actualitzant: Boolean,
  onVota: (List<Int>) -> Unit,
  onActualitza: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // Les opcions triades per votar; comencen amb els vots propis.
  val seleccionats = remember(enquesta.id, enquesta.votsPropis) {
    // Keyed on the poll id and on its own votes, so the selection starts again from the user's
    // votes whenever either changes. Otherwise a selection made before a vote would outlive the
    // new vote list.
    mutableStateOf(enquesta.votsPropis.toSet())
  }
  // Si una enquesta votable mostra els resultats en lloc de les opcions.
  val mostrantResultats = remember(enquesta.id) { mutableStateOf(false) }
  // Les enquestes que no es poden votar o que són pròpies mostren els resultats.
  val potVotar = enquesta.esPotVotar && !esPropia

  Column(
    modifier = modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(12.dp))
      .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
      .padding(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    // The list index is what identifies an option in votsPropis, in the selection and in onVota.
    enquesta.options.forEachIndexed { index, opcio ->
      if (!potVotar || mostrantResultats.value) {
        // The results mark the user's sent votes, not the unsent selection.
        Resultat(opcio, enquesta.vots, index in enquesta.votsPropis)
      } else {
        OpcioVotable(
          opcio = opcio,
          triada = index in seleccionats.value,
          multiple = enquesta.multiple,
          onTria = {
            // En les enquestes simples només se'n pot triar una.
            val seleccioUnica = !enquesta.multiple
            seleccionats.value = when {
              // A single-choice poll replaces the whole set, so a tap never deselects. Example:
              // {2}, tap 0, gives {0}; tapping 0 again keeps {0}.
              seleccioUnica -> setOf(index)
              // A multiple-choice poll toggles the tapped index. Removing the last one leaves an
              // empty set, which hides the Vota button.
              index in seleccionats.value -> seleccionats.value - index
              else -> seleccionats.value + index
            }
          },
        )
      }
    }

    Peu(enquesta)

    // Només un botó **Vota** quan hi ha opcions triades i encara no es mostren els resultats.
    if (potVotar && !mostrantResultats.value && seleccionats.value.isNotEmpty()) {
      Button(
        onClick = { onVota(seleccionats.value.sorted()) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !votant,
      ) {
        // The button is disabled while a vote is in progress, so a second tap cannot send the vote
        // again. The spinner only marks that state.
        if (votant) {
          CircularProgressIndicator(
            modifier = Modifier
              .size(16.dp)
              .padding(end = 4.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
          )
        }
        Text(
          stringResource(if (votant) R.string.enquesta_votant else R.string.enquesta_vota),
        )
      }
    }

    Row(
      verticalAlignment = Alignment.CenterVertically,
    ) {
      if (potVotar) {
        // Alterna entre les opcions votables i els resultats.
        Text(
          text = stringResource(
            if (mostrantResultats.value) R.string.enquesta_torna_a_les_opcions
            else R.string.enquesta_mostra_resultats,
          ),
          modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable {
              mostrantResultats.value = !mostrantResultats.value
              // En tornar a les opcions, la tria torna a ser la dels vots propis.
              if (!mostrantResultats.value) seleccionats.value = enquesta.votsPropis.toSet()
            }
            .padding(horizontal = 4.dp, vertical = 2.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.labelMedium,
        )
      }
      // Empeny **Actualitza** cap al final de la fila.
      Box(modifier = Modifier.weight(1f))
      // Una enquesta finalitzada no té res a actualitzar; durant un vot o una
      // actualització no es pot prémer.
      if (!enquesta.expired) {
        Row(
          modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(enabled = !actualitzant && !votant, onClick = onActualitza)
            .padding(horizontal = 4.dp, vertical = 2.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          if (actualitzant) {
            // The spinner replaces the icon at the same size, so the label does not move.
            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
          } else {
            Icon(
              imageVector = Icons.Outlined.Refresh,
              contentDescription = null,
              modifier = Modifier.size(14.dp),
              tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
          }
          Text(
            text = stringResource(R.string.enquesta_actualitza),
            modifier = Modifier.padding(start = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
          )
        }
      }
    }
  }
}

/**
 * Una opció votable de l'enquesta: la marca de tria (quadrada si l'enquesta és [multiple],
 * rodona si no, i plena quan està triada), el títol i una barra buida a sota.
 */
@Composable
private fun OpcioVotable(
  opcio: OpcioDEnquesta,
  triada: Boolean,
  multiple: Boolean,
  onTria: () -> Unit,
) {
  val color = if (triada) MaterialTheme.colorScheme.primary
  else MaterialTheme.colorScheme.outline

  Column(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(8.dp))
      .clickable(onClick = onTria)
      .padding(bottom = SEPARACIO_ENTRE_OPCIONS),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Same width as the percentage column, so option titles line up in both the voting view and
      // the results view.
      Box(
        modifier = Modifier.width(AMPLADA_DEL_PERCENTATGE),
        contentAlignment = Alignment.CenterStart,
      ) {
        Icon(
          imageVector = when {
            multiple && triada -> Icons.Outlined.CheckBox
            multiple -> Icons.Outlined.CheckBoxOutlineBlank
            triada -> Icons.Outlined.RadioButtonChecked
            else -> Icons.Outlined.RadioButtonUnchecked
          },
          contentDescription = null,
          modifier = Modifier.size(20.dp),
          tint = color,
        )
      }
      Text(
        text = opcio.title,
        modifier = Modifier.weight(1f),
        fontWeight = if (triada) FontWeight.SemiBold else FontWeight.Normal,
        style = MaterialTheme.typography.bodyMedium,
      )
    }

    // An empty track sized like the result bar, so both views have the same option height.
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = SEPARACIO_AMB_EL_TITOL)
        .height(ALCADA_DE_BARRA)
        .clip(RoundedCornerShape(ALCADA_DE_BARRA / 2))
        .background(MaterialTheme.colorScheme.surfaceVariant),
    )
  }
}

/**
 * Els resultats d'una opció: el percentatge, el títol (en negreta i amb una marca si l'usuari
 * l'ha votada) i una barra amb la fracció de vots.
 */
@Composable
private fun Resultat(
  opcio: OpcioDEnquesta,
  totalDeVots: Int,
  esMeva: Boolean,
) {
  val vots = opcio.vots
  // Fracció dels vots totals; 0 si no se'n coneixen els vots o encara no n'hi ha cap.
  val f = if (vots != null && totalDeVots > 0) vots.toFloat() / totalDeVots else 0f

  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(bottom = SEPARACIO_ENTRE_OPCIONS),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // El percentatge només apareix si se'n coneixen els vots.
      if (vots != null) {
        Text(
          text = stringResource(R.string.enquesta_percentatge, (100 * f).toInt()),
          modifier = Modifier.width(AMPLADA_DEL_PERCENTATGE),
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.labelMedium,
        )
      }
      Text(
        text = opcio.title,
        modifier = Modifier.weight(1f),
        fontWeight = if (esMeva) FontWeight.SemiBold else FontWeight.Normal,
        style = MaterialTheme.typography.bodyMedium,
      )
      // Marca les opcions votades per l'usuari.
      if (esMeva) {
        Icon(
          imageVector = Icons.Filled.CheckCircle,
          contentDescription = stringResource(R.string.enquesta_la_teva_tria),
          modifier = Modifier.size(16.dp),
          tint = MaterialTheme.colorScheme.primary,
        )
      }
    }

    Box(
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = SEPARACIO_AMB_EL_TITOL)
        .height(ALCADA_DE_BARRA)
        .clip(RoundedCornerShape(ALCADA_DE_BARRA / 2))
        .background(MaterialTheme.colorScheme.surfaceVariant),
      contentAlignment = Alignment.TopStart,
    ) {
      // La barra amb la fracció de vots només es pinta si se'n coneixen els vots.
      if (vots != null) {
        val color = if (esMeva) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)
        Box(
          modifier = Modifier
            .fillMaxWidth(f)
            .height(ALCADA_DE_BARRA)
            .clip(RoundedCornerShape(ALCADA_DE_BARRA / 2))
            .background(color),
        )
      }
    }
  }
}

/**
 * El peu de l'enquesta, amb el nombre de vots i el temps que li queda (o la finalització).
 */
@Composable
private fun Peu(enquesta: Enquesta) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Text(
      text = pluralStringResource(R.plurals.enquesta_vots, enquesta.vots, enquesta.vots),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.labelMedium,
    )
    val tempsQueQueda = tempsQueQueda(enquesta)
    if (tempsQueQueda != null) {
      Text(
        text = " · $tempsQueQueda",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
      )
    }
  }
}

/**
 * El temps que queda de l'enquesta com a text, la finalització si ja ha expirat, o null si no
 * té data d'expiració o no es pot llegir.
 */
@Composable
private fun tempsQueQueda(enquesta: Enquesta): String? {
  // The expired flag wins over the expiry date. A poll marked expired shows as finished even if
  // its date is still in the future.
  if (enquesta.expired) return stringResource(R.string.enquesta_finalitzada)
  val expiraA = enquesta.expiraA ?: return null
  val ara = LocalAra.current
  // Una data d'expiració que no es pot llegir no es mostra.
  val expira = remember(expiraA) {
    // Parsed once per expiry string. A string Instant.parse rejects gives null, and then no
    // remaining time is shown.
    try { Instant.parse(expiraA) } catch (_: DateTimeParseException) { null }
  } ?: return null
  val queda = Duration.between(ara, expira)
  // The poll is not flagged expired but its time has already run out, so it shows as ending soon
  // instead of a negative time.
  if (queda.isNegative || queda.isZero) return stringResource(R.string.enquesta_acaba_aviat)
  // Only the largest non-zero unit is shown, truncated. Example: 1 day 23 h shows as 1 day, 23 h
  // 59 min as 23 hours, 59 min as 59 minutes. Under a minute it shows as ending soon.
  val dies = queda.toDays()
  return when {
    dies > 0 -> stringResource(R.string.enquesta_dies, dies)
    queda.toHours() > 0 -> stringResource(R.string.enquesta_hores, queda.toHours())
    queda.toMinutes() > 0 -> stringResource(R.string.enquesta_minuts, queda.toMinutes())
    else -> stringResource(R.string.enquesta_acaba_aviat)
  }
}

/** L'amplada de la columna del percentatge (i de la marca de tria de les opcions votables). */
private val AMPLADA_DEL_PERCENTATGE = 46.dp

/** L'alçada de les barres de les opcions. */
private val ALCADA_DE_BARRA = 10.dp

/** La separació entre el títol de cada opció i la barra del percentatge. */
private val SEPARACIO_AMB_EL_TITOL = 2.dp

/** La separació entre les opcions les unes amb les altres (i a sota de la darrera). */
private val SEPARACIO_ENTRE_OPCIONS = 2.dp
