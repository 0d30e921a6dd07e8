/*
 * Shows the app's settings and turns each control into a call on ViewModelConfiguracio, reading
 * current values back from six separately collected flows. Theme, accent and the two switches
 * forward straight through wrappers remembered per view model, while the text size slider edits a
 * local value and writes it only when the drag ends. The cache row follows EstatConfiguracio:
 * while Calculant nothing can be cleared, and in Mostrant a confirmation dialog, whose flag
 * survives recreation, must be accepted before esborra runs. Two exhaustive when functions give
 * each theme and accent its label.
 */
package cat.spla.tuts.funcionalitats.configuracio

import android.text.format.Formatter
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.interficie.tema.AccentTriat
import cat.spla.tuts.sistema.preferencies.MIDA_TEXT_MAXIMA
import cat.spla.tuts.sistema.preferencies.MIDA_TEXT_MINIMA
import cat.spla.tuts.sistema.preferencies.TemaTriat
import kotlin.math.roundToInt

/** Costat de cada mostra de color d'èmfasi. */
private val MIDA_DE_MOSTRA = 36.dp

/**
 * Pantalla de configuració: tema, color d'èmfasi, mida del text dels tuts, reproducció
 * automàtica, enllaços dins de l'app, memòria cau (mida i esborrat) i l'entrada «Quant a».
 * Cada canvi es desa de seguida a les preferències a través del [ViewModelConfiguracio].
 *
 * @param onEnrere torna a la pantalla anterior.
 * @param onObreQuantA obre la pantalla «Quant a».
 */
@Composable
fun PantallaConfiguracio(
    onEnrere: () -> Unit,
    onObreQuantA: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ViewModelConfiguracio = hiltViewModel<ViewModelConfiguracio>(),
) {
    // Each setting is its own flow, so each control updates on its own as its preference changes;
    // collection pauses while the screen is below STARTED.
    val estat by viewModel.estat.collectAsStateWithLifecycle()
    val tema by viewModel.tema.collectAsStateWithLifecycle()
    val accent by viewModel.accent.collectAsStateWithLifecycle()
    val midaText by viewModel.midaTextTuts.collectAsStateWithLifecycle()
    val autoReproduccio by viewModel.autoReproduccio.collectAsStateWithLifecycle()
    val enllacosDinsDeLApp by viewModel.enllacosDinsDeLApp.collectAsStateWithLifecycle()

    // Each callback forwards straight to the view model; one instance per view model.
    val fixaTema = remember(viewModel) { PantallaConfiguracioFixaTema(viewModel) }
    val fixaAccent = remember(viewModel) { PantallaConfiguracioFixaAccent(viewModel) }
    val fixaMidaTextTuts = remember(viewModel) { PantallaConfiguracioFixaMidaTextTuts(viewModel) }
    val fixaAutoReproduccio =
        remember(viewModel) { PantallaConfiguracioFixaAutoReproduccio(viewModel) }
    val fixaEnllacos = remember(viewModel) { PantallaConfiguracioFixaEnllacosDinsDeLApp(viewModel) }

    // Confirmació abans d'esborrar la memòria cau.
    var confirmaEsborrat by rememberSaveable { mutableStateOf(false) }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsPantallaConfiguracioKt.lambda_387648203,
                navigationIcon = {
                    IconButton(
                        onClick = onEnrere,
                        content = ComposableSingletonsPantallaConfiguracioKt.lambda_491393579,
                    )
                },
                actions = ComposableSingletonsPantallaConfiguracioKt.lambda_401990240,
            )
        },
    ) { farcits ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(farcits)
                .verticalScroll(rememberScrollState()),
        ) {
            // Tema: segueix el sistema, clar o fosc.
            Capcalera(R.string.configuracio_tema)
            // One row per enum entry, in declaration order; a new TemaTriat entry appears here by
            // itself but won't compile until nomDelTema gets a branch for it.
            TemaTriat.entries.forEach { opcio ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = opcio == tema,
                            onClick = { fixaTema(opcio) },
                            role = Role.RadioButton,
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The row handles the click, so the button itself takes none.
                    RadioButton(selected = opcio == tema, onClick = null)
                    Text(
                        text = stringResource(nomDelTema(opcio)),
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(start = 16.dp),
                    )
                }
            }

            // Color d'èmfasi: una mostra per accent; DINAMIC segueix la paleta del sistema.
            Capcalera(R.string.configuracio_accent)
            // The exhaustive nomDeLAccent shows there are seven accents; seven 36 dp swatches take
            // 252 dp, and SpaceBetween spreads the remaining width between them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                AccentTriat.entries.forEach { opcio ->
                    MostraDAccent(
                        accent = opcio,
                        triat = opcio == accent,
                        onTria = { fixaAccent(opcio) },
                    )
                }
            }

            // Mida del text dels tuts. The slider moves a local value and the preference is
            // written once, when the drag ends.
            Capcalera(R.string.configuracio_mida_text)
            // Keyed on the stored size: whenever the preference changes, including when the value
            // written after a drag comes back through the flow, the local value resets to it;
            // during a drag the key stays the same, so the slider moves freely.
            var midaProvisional by remember(midaText) { mutableFloatStateOf(midaText) }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Slider steps count the stops between the two ends, hence the minus one: limits 8
                // apart give 7 inner stops and 9 selectable sizes, which are whole numbers only
                // when both limits are whole.
                Slider(
                    value = midaProvisional,
                    onValueChange = { midaProvisional = it },
                    onValueChangeFinished = { fixaMidaTextTuts(midaProvisional) },
                    valueRange = MIDA_TEXT_MINIMA..MIDA_TEXT_MAXIMA,
                    // One stop per whole size between the limits.
                    steps = (MIDA_TEXT_MAXIMA - MIDA_TEXT_MINIMA).roundToInt() - 1,
                    modifier = Modifier.weight(1f),
                )
                // The label follows the provisional value, so it changes live while dragging,
                // before anything is saved.
                Text(
                    text = midaProvisional.roundToInt().toString(),
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(start = 16.dp),
                )
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

            // Both switches hand the new Boolean straight to their wrapper; Interruptor shows how
            // a tap reaches it.
            Interruptor(
                text = R.string.configuracio_auto_reproduccio,
                activat = autoReproduccio,
                onCanvia = fixaAutoReproduccio,
            )
            Interruptor(
                text = R.string.configuracio_enllacos_dins_de_lapp,
                activat = enllacosDinsDeLApp,
                onCanvia = fixaEnllacos,
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

            // Memòria cau: mida actual i botó per esborrar-la.
            val context = LocalContext.current
            // The three sizes go through the platform's short file size format, which reads them
            // as byte counts and picks the unit.
            ListItem(
                headlineContent = { Text(stringResource(R.string.configuracio_memoria_cau)) },
                supportingContent = {
                    Text(
                        when (val e = estat) {
                            // The when has no else, so Calculant and Mostrant cover every state; a
                            // new state would have to be handled here.
                            EstatConfiguracio.Calculant ->
                                stringResource(R.string.configuracio_calculant)
                            is EstatConfiguracio.Mostrant -> stringResource(
                                R.string.configuracio_mida_de_la_cache,
                                Formatter.formatShortFileSize(context, e.mida.total),
                                Formatter.formatShortFileSize(context, e.mida.imatges),
                                Formatter.formatShortFileSize(context, e.mida.dades),
                            )
                        },
                    )
                },
                trailingContent = {
                    val e = estat
                    if (e is EstatConfiguracio.Mostrant && e.esborrant) {
                        // While clearing runs the spinner takes the button's place, so another
                        // clear can't be requested meanwhile.
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else {
                        // Clearing is possible only once the size is known (esborra ignores it
                        // while Calculant).
                        TextButton(
                            onClick = { confirmaEsborrat = true },
                            enabled = e is EstatConfiguracio.Mostrant,
                            content = ComposableSingletonsPantallaConfiguracioKt.lambda_933892730,
                        )
                    }
                },
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

            // The app name is read from resources and placed into the label's format string.
            ListItem(
                headlineContent = {
                    val nom = stringResource(R.string.nom_app)
                    Text(stringResource(R.string.configuracio_quant_a, nom))
                },
                trailingContent = {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
                },
                modifier = Modifier.clickable(onClick = onObreQuantA),
            )
        }
    }

    // Confirm first closes the dialog and then calls esborra, and carries the same label as the
    // row's clear button; dismissing, tapping outside or pressing back only closes it.
    if (confirmaEsborrat) {
        AlertDialog(
            onDismissRequest = { confirmaEsborrat = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmaEsborrat = false
                        viewModel.esborra()
                    },
                    content = ComposableSingletonsPantallaConfiguracioKt.lambda_933892730,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmaEsborrat = false },
                    content = ComposableSingletonsPantallaConfiguracioKt.lambda_363620924,
                )
            },
            title = ComposableSingletonsPantallaConfiguracioKt.lambda_1237179871,
        )
    }
}

/** Títol d'un grup d'opcions. */
@Composable
private fun Capcalera(@StringRes text: Int) {
    Text(
        text = stringResource(text),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

/** Una opció que s'activa o es desactiva; tota la fila respon al toc. */
@Composable
private fun Interruptor(@StringRes text: Int, activat: Boolean, onCanvia: (Boolean) -> Unit) {
    // The Switch takes no click of its own; toggleable on the row calls onCanvia with the opposite
    // of activat, so a tap anywhere on the row flips the setting.
    ListItem(
        headlineContent = { Text(stringResource(text)) },
        trailingContent = { Switch(checked = activat, onCheckedChange = null) },
        modifier = Modifier.toggleable(
            value = activat,
            onValueChange = onCanvia,
            role = Role.Switch,
        ),
    )
}

/**
 * Mostra rodona d'un accent. DINAMIC no té color propi i es mostra amb una icona de paleta;
 * el triat du una marca.
 */
@Composable
private fun MostraDAccent(accent: AccentTriat, triat: Boolean, onTria: () -> Unit) {
    // DINAMIC has no colour of its own, so it is drawn with the theme's surface-variant colours
    // instead of accent.mostra and accent.sobre.
    val dinamic = accent == AccentTriat.DINAMIC
    // The swatch is named for screen readers; the icons inside are decoration.
    val descripcio = stringResource(nomDeLAccent(accent))
    // clip comes before background and selectable, so both the fill and the touch ripple stay
    // inside the circle; the selected swatch gets a 2 dp border instead of 0.5 dp.
    Box(
        modifier = Modifier
            .size(MIDA_DE_MOSTRA)
            .clip(CircleShape)
            .background(
                if (dinamic) MaterialTheme.colorScheme.surfaceVariant else accent.mostra,
            )
            .border(
                width = if (triat) 2.dp else 0.5.dp,
                color = if (triat) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.outlineVariant
                },
                shape = CircleShape,
            )
            .selectable(selected = triat, onClick = onTria, role = Role.RadioButton)
            .semantics { contentDescription = descripcio },
        contentAlignment = Alignment.Center,
    ) {
        // accent.sobre is the ink paired with each accent's own colour, so the check stays
        // readable on any swatch.
        val tinta = if (dinamic) MaterialTheme.colorScheme.onSurfaceVariant else accent.sobre
        // A selected swatch shows the check, DINAMIC included, which then loses its palette icon;
        // an unselected coloured swatch shows nothing inside.
        if (triat) {
            Icon(Icons.Filled.Check, contentDescription = null, tint = tinta)
        } else if (dinamic) {
            Icon(Icons.Outlined.Palette, contentDescription = null, tint = tinta)
        }
    }
}

/**
 * Exhaustive over TemaTriat with no else, so a new theme fails to compile until it gets a label
 * here.
 */
@StringRes
private fun nomDelTema(tema: TemaTriat): Int = when (tema) {
    TemaTriat.SISTEMA -> R.string.configuracio_tema_sistema
    TemaTriat.CLAR -> R.string.configuracio_tema_clar
    TemaTriat.FOSC -> R.string.configuracio_tema_fosc
}

/**
 * Like nomDelTema it lists every accent; the label also serves as the swatch's screen-reader
 * description.
 */
@StringRes
private fun nomDeLAccent(accent: AccentTriat): Int = when (accent) {
    AccentTriat.DINAMIC -> R.string.configuracio_accent_dinamic
    AccentTriat.TUTS -> R.string.configuracio_accent_tuts
    AccentTriat.BLAU -> R.string.configuracio_accent_blau
    AccentTriat.VERD -> R.string.configuracio_accent_verd
    AccentTriat.TARONJA -> R.string.configuracio_accent_taronja
    AccentTriat.GROC -> R.string.configuracio_accent_groc
    AccentTriat.MARRO -> R.string.configuracio_accent_marro
}
