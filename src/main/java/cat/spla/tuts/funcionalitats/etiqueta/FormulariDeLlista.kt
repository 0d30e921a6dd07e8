/*
 * Shows a full-screen form for creating or editing a tag list, and hands the finished list back
 * through callbacks. The form keeps its own editable copy of each field of `inicial` in local
 * Compose state. Child composables never change that state themselves: they report new values
 * through lambdas that replace it. Entries may be blank while the user edits. Only the save action
 * trims, normalises, drops empty tags and caps each condition list, then passes a copy of
 * `inicial` to `onDesa`.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R
import cat.spla.tuts.interficie.CampDeText
import cat.spla.tuts.sistema.xarxa.models.FiltresDEtiqueta

/**
 * Màxim d'etiquetes per operador de condició.
 */
private const val MAXIM_PER_CONDICIO = 4

/**
 * Formulari d'edició d'una llista d'etiquetes.
 *
 * S'usa tant per a crear una llista nova com per a editar-ne una existent. De la
 * pantalla es pot desar, eliminar o cancel·lar.
 *
 * En desar, el títol es retalla i l'etiqueta principal i les etiquetes de les
 * condicions es normalitzen; les etiquetes que queden buides es descarten.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormulariDeLlista(
    inicial: LlistaDEtiquetes,
    esNova: Boolean,
    onDesa: (LlistaDEtiquetes) -> Unit,
    onEsborra: () -> Unit,
    onCancella: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each field is seeded from `inicial` only on first composition, because `remember` has no
    // keys. A later change to `inicial` is not picked up while this form stays composed.
    var titol by remember { mutableStateOf(inicial.titol) }
    var etiquetaPrimaria by remember { mutableStateOf(inicial.etiquetaPrimaria) }
    var qualsevol by remember { mutableStateOf(inicial.filtres.qualsevol) }
    var totes by remember { mutableStateOf(inicial.filtres.totes) }
    var excloses by remember { mutableStateOf(inicial.filtres.excloses) }
    var nomesLocal by remember { mutableStateOf(inicial.filtres.nomesLocal) }
    var nomesMitjans by remember { mutableStateOf(inicial.filtres.nomesMitjans) }

    // Save is enabled only when the title has a non-whitespace character and the primary tag does
    // not normalise to an empty string. The three condition lists are not checked, so they may all
    // be empty.
    val valid = titol.isNotBlank() && nomDEtiquetaNormalitzat(etiquetaPrimaria).isNotEmpty()

    // The top bar holds both exits. The back arrow calls `onCancella` and discards edits. Save
    // builds the result with `inicial.copy`, so any property of `LlistaDEtiquetes` that this form
    // does not edit is kept from `inicial`.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(if (esNova) R.string.llista_nova else R.string.etiquetes_edita_llista),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                },
                navigationIcon = { IconButton(onClick = onCancella) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "") } },
                actions = {
                    TextButton(
                        enabled = valid,
                        onClick = {
                            onDesa(
                                inicial.copy(
                                    titol = titol.trim(),
                                    etiquetaPrimaria = nomDEtiquetaNormalitzat(etiquetaPrimaria),
                                    filtres = FiltresDEtiqueta(
                                        qualsevol = qualsevol.netes(),
                                        totes = totes.netes(),
                                        excloses = excloses.netes(),
                                        nomesLocal = nomesLocal,
                                        nomesMitjans = nomesMitjans,
                                    ),
                                ),
                            )
                        },
                    ) { Text(stringResource(R.string.desa)) }
                },
            )
        },
    ) { encoixinat ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(encoixinat)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The title is stored untrimmed while typing. Only the saved value is trimmed.
            Seccio(stringResource(R.string.llista_titol))
            CampDeText(
                valor = titol,
                onCanvia = { titol = it },
                text = stringResource(R.string.llista_titol_exemple),
                modifier = Modifier.fillMaxWidth(),
                opcionsDeTeclat = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            )

            Seccio(stringResource(R.string.llista_etiqueta_primaria))
            CampDEtiqueta(
                valor = etiquetaPrimaria,
                onCanviValor = { etiquetaPrimaria = it },
                modifier = Modifier.fillMaxWidth(),
            )
            Ajuda(stringResource(R.string.llista_etiqueta_primaria_ajuda))

            // The three condition editors share one pattern. Each gets the current list and
            // replaces it wholesale through `onCanvia`, so blank rows the user added stay in state
            // until save filters them.
            CondicioDEtiquetes(
                titol = stringResource(R.string.llista_qualsevol),
                ajuda = stringResource(R.string.llista_qualsevol_ajuda),
                etiquetes = qualsevol,
                onCanvia = { qualsevol = it },
            )
            CondicioDEtiquetes(
                titol = stringResource(R.string.llista_totes),
                ajuda = stringResource(R.string.llista_totes_ajuda),
                etiquetes = totes,
                onCanvia = { totes = it },
            )
            CondicioDEtiquetes(
                titol = stringResource(R.string.llista_excloses),
                ajuda = stringResource(R.string.llista_excloses_ajuda),
                etiquetes = excloses,
                onCanvia = { excloses = it },
            )

            Spacer(Modifier.size(8.dp))
            // The two toggles are saved exactly as set, with no validation.
            Interruptor(stringResource(R.string.llista_nomes_local), nomesLocal) { nomesLocal = it }
            Interruptor(stringResource(R.string.llista_nomes_mitjans), nomesMitjans) { nomesMitjans = it }

            // Delete is offered only when editing an existing list. It calls `onEsborra` directly,
            // with no confirmation step in this code.
            if (!esNova) {
                Spacer(Modifier.size(16.dp))
                TextButton(
                    onClick = onEsborra,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.elimina), color = MaterialTheme.colorScheme.error)
                }
            }
            Spacer(Modifier.size(24.dp))
        }
    }
}

/**
 * Cleans one condition list for saving: normalise each entry, drop those that end up empty, then
 * keep at most `MAXIM_PER_CONDICIO`. Filtering before `take` means blank rows do not use up slots.
 * For example, five entries where the second is blank become four saved tags: the first, third,
 * fourth and fifth. Duplicates are not removed.
 */
private fun List<String>.netes(): List<String> =
    map { nomDEtiquetaNormalitzat(it) }.filter { it.isNotEmpty() }.take(MAXIM_PER_CONDICIO)

/**
 * Capçalera d'una secció del formulari.
 */
@Composable
private fun Seccio(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * Muted small-print helper text, shown below a field or condition group.
 */
@Composable
private fun Ajuda(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * El camp de l'etiqueta, sense majúscules ni correcció automàtica.
 */
@Composable
private fun CampDEtiqueta(
    valor: String,
    onCanviValor: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The primary tag and every condition row use this same field, so they all get the same
    // keyboard: no capitalisation and no autocorrect.
    CampDeText(
        valor = valor,
        onCanvia = onCanviValor,
        text = stringResource(R.string.llista_etiqueta),
        modifier = modifier,
        opcionsDeTeclat = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrectEnabled = false,
        ),
    )
}

/**
 * Una llista de camps d'etiqueta amb el seu botó per afegir-ne un de nou.
 *
 * Cada operador admet fins a [MAXIM_PER_CONDICIO] etiquetes.
 */
@Composable
private fun CondicioDEtiquetes(
    titol: String,
    ajuda: String,
    etiquetes: List<String>,
    onCanvia: (List<String>) -> Unit,
) {
    Seccio(titol)
    // One row per entry, addressed by its index `i`. Both row callbacks build a fresh mutable copy
    // of `etiquetes` and pass it up. The list held in state is never mutated in place, so
    // assigning the copy is what triggers recomposition.
    etiquetes.forEachIndexed { i, etiqueta ->
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            CampDEtiqueta(
                valor = etiqueta,
                onCanviValor = { nou -> onCanvia(etiquetes.toMutableList().also { it[i] = nou }) },
                modifier = Modifier.weight(1f),
            )
            // Removing at `i` shifts later entries down by one. The rows are rebuilt from the new
            // list on the next composition.
            IconButton(onClick = { onCanvia(etiquetes.toMutableList().also { it.removeAt(i) }) }) {
                Icon(Icons.Default.Clear, stringResource(R.string.elimina))
            }
        }
    }
    // The add button is hidden once the list holds `MAXIM_PER_CONDICIO` entries. Blank rows count
    // toward that limit. With three entries, tapping add appends an empty string, which shows as
    // an empty field; the list then has four entries and the button disappears.
    if (etiquetes.size < MAXIM_PER_CONDICIO) {
        TextButton(onClick = { onCanvia(etiquetes + "") }) {
            Icon(Icons.Default.Add, null)
            Text(stringResource(R.string.llista_afegeix_etiqueta))
        }
    }
    // The help text sits below the add button, or below the last row when the limit hides the
    // button.
    Ajuda(ajuda)
}

/**
 * A labelled on/off row. The label takes all width left over by the switch. Only the `Switch`
 * itself reacts to taps, and it reports the new checked value through `onCanvia`.
 */
@Composable
private fun Interruptor(text: String, actiu: Boolean, onCanvia: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = actiu, onCheckedChange = onCanvia)
    }
}
