/*
 * Drives account sign-up on one server as a single screen whose content follows the view model's
 * state. While loading or after a load error it shows those; when the server doesn't allow sign-up
 * it offers only an external address and a way out; otherwise it shows the current PasDeRegistre
 * step. The top-bar arrow and system back both run the same enrere lambda, which moves between
 * steps with vesA or leaves the screen. While the confirmation step waits, a lifecycle-bound loop
 * asks the view model to check every five seconds, and a dialog lets the user resend the mail.
 */
package cat.spla.tuts.funcionalitats.autenticacio

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.interficie.CampDeText
import cat.spla.tuts.interficie.espaiSotaElCamp
import kotlinx.coroutines.delay

/** Cada quant es torna a comprovar si el correu ja s'ha confirmat, mentre la pantalla és visible. */
private const val INTERVAL_DE_COMPROVACIO_MS = 5_000L

/**
 * Pantalla de registre d'un compte nou a [instancia], un pas cada vegada segons
 * [PasDeRegistre]: les normes del servidor, les condicions del servei (si n'hi ha), el formulari
 * i l'espera de la confirmació del correu. Quan el compte s'ha confirmat i desat, [onCompteCreat].
 */
@Composable
fun PantallaRegistre(
    instancia: String,
    onEnrere: () -> Unit,
    modifier: Modifier = Modifier,
    onCompteCreat: () -> Unit = {},
) {
    // The key ties the view model to the server, so going back and choosing another server builds
    // a new one instead of reusing the first.
    val viewModel = hiltViewModel<ViewModelRegistre, ViewModelRegistre.Fabrica>(
        key = instancia,
        creationCallback = { it.crea(instancia) },
    )
    // Collected with the lifecycle, so the screen stops taking new states while it is below
    // STARTED and gets the latest one when it comes back.
    val estat by viewModel.estat.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Used only by the polling loop below, so the checks pause whenever this owner leaves RESUMED.
    val cicleDeVida = LocalLifecycleOwner.current
    // Diàleg per tornar a enviar el correu, potser a una altra adreça.
    var mostraReenviament by rememberSaveable { mutableStateOf(false) }

    // Les accions del view model, com a funcions.
    val carrega = remember(viewModel) { CarregaViewModelRegistre(viewModel) }
    // Each wrapper is keyed on the view model, so a new server, which brings a new view model,
    // also gets new wrappers instead of ones bound to the old model.
    val acceptaLesNormes = remember(viewModel) { AcceptaLesNormesViewModelRegistre(viewModel) }
    val reenviaCorreu = remember(viewModel) { ReenviaCorreuViewModelRegistre(viewModel) }

    // Enrere torna al pas anterior; des de les normes (o sense formulari) surt de la pantalla, i
    // des de la confirmació torna a començar.
    val enrere: () -> Unit = {
        when {
            // This guard comes first on purpose: while loading, after a load error or when sign-up
            // isn't allowed the body shows none of the steps, so back leaves the screen whatever
            // pas still holds.
            estat.carregant || estat.errorCarrega != null || !estat.potRegistrar -> onEnrere()
            estat.pas == PasDeRegistre.NORMES -> onEnrere()
            estat.pas == PasDeRegistre.TERMES -> viewModel.vesA(PasDeRegistre.NORMES)
            // The form goes back to the terms only when the server sent some; on a server without
            // terms, back from the form lands straight on the rules.
            estat.pas == PasDeRegistre.FORMULARI ->
                viewModel.vesA(if (estat.termes != null) PasDeRegistre.TERMES else PasDeRegistre.NORMES)
            else -> viewModel.reiniciaSiCal()
        }
    }
    // Registered while this screen is composed, so system back follows the same step-by-step rules
    // as the top-bar arrow instead of skipping past them.
    BackHandler(onBack = enrere)

    // Mentre s'espera la confirmació i la pantalla és visible, es comprova de tant en tant.
    if (estat.pas == PasDeRegistre.CONFIRMACIO && !estat.confirmat) {
        // The effect sits inside the if, so it is cancelled as soon as the step changes or
        // confirmat turns true. repeatOnLifecycle cancels the loop when the screen drops below
        // RESUMED and restarts it on return, so coming back from the mail app triggers a check at
        // once rather than after the remaining delay.
        LaunchedEffect(viewModel) {
            cicleDeVida.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    viewModel.comprovaConfirmacio()
                    // The loop ends only through cancellation, which lands at this delay; each
                    // wait starts after comprovaConfirmacio returns.
                    delay(INTERVAL_DE_COMPROVACIO_MS)
                }
            }
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.auth_crea_compte)) },
                navigationIcon = {
                    IconButton(onClick = enrere, content = ComposableSingletonsPantallaRegistreKt.lambda589523461)
                },
            )
        },
    ) { encoixinat ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(encoixinat)
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The server name stays on top in every state, above whichever branch follows.
            Text(instancia, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
            // Branches are tried in order: loading, load error and no permission win over any
            // step, and confirmat is only reached once pas is none of the first three steps, which
            // leaves the confirmation step.
            when {
                estat.carregant -> CircularProgressIndicator()
                estat.errorCarrega != null -> {
                    TextDError(estat.errorCarrega.orEmpty())
                    // Retry reloads through carrega; the outlined button below leaves the screen,
                    // the same as back does in this state.
                    Button(
                        onClick = { carrega() },
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsPantallaRegistreKt.lambdaMinus1316515905,
                    )
                    OutlinedButton(
                        onClick = onEnrere,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsPantallaRegistreKt.lambdaMinus1954015150,
                    )
                }
                // Inscripcions tancades o que s'han de fer al web del servidor.
                !estat.potRegistrar -> {
                    Text(
                        stringResource(R.string.registre_sense_permis),
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center,
                    )
                    // The web button exists only when the server gives an address for signing up
                    // elsewhere; it opens in a Custom Tab, and without an address only the way out
                    // remains.
                    estat.adrecaExterna?.let { adreca ->
                        Button(
                            onClick = { CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(adreca)) },
                            modifier = Modifier.fillMaxWidth(),
                            content = ComposableSingletonsPantallaRegistreKt.lambdaMinus145307234,
                        )
                    }
                    OutlinedButton(
                        onClick = onEnrere,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsPantallaRegistreKt.lambda1025901437,
                    )
                }
                estat.pas == PasDeRegistre.NORMES -> {
                    Titol(stringResource(R.string.registre_normes_titol))
                    // A null configuration and an empty list both count as no rules: the notice is
                    // shown, and the agree buttons still follow so the user can go on.
                    val normes = estat.configuracio?.rules.orEmpty()
                    if (normes.isEmpty()) {
                        Text(stringResource(R.string.registre_sense_normes), style = MaterialTheme.typography.bodyMedium)
                    }
                    normes.forEachIndexed { index, norma ->
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // Numbering starts at one: the first rule, at index 0, is shown as "1.
                            // " followed by its text.
                            Text("${index + 1}. ${norma.text}", style = MaterialTheme.typography.bodyLarge)
                            // A blank hint adds no second line under the rule.
                            if (norma.hint.isNotBlank()) {
                                Text(
                                    norma.hint,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                    // The same approval notice is shown again on the confirmation step, so the
                    // user sees it before and after signing up.
                    if (estat.calAprovacio) {
                        Text(
                            stringResource(R.string.registre_aprovacio),
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center,
                        )
                    }
                    // Agreeing calls the view model's acceptance rather than vesA, so the step
                    // that follows the rules is chosen there; disagreeing leaves the screen.
                    BotonsDAcord(onDacord = { acceptaLesNormes() }, onEnDesacord = onEnrere)
                }
                estat.pas == PasDeRegistre.TERMES -> {
                    Titol(stringResource(R.string.registre_termes_titol))
                    // Les condicions arriben en HTML; els enllaços s'obren al navegador.
                    val termes = estat.termes?.content.orEmpty()
                    // Parsing is remembered per text, so the HTML is converted only when the terms
                    // change; missing terms give an empty string and an empty text.
                    Text(
                        remember(termes) { AnnotatedString.fromHtml(termes) },
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Unlike the rules, accepting the terms moves directly to the form with vesA.
                    BotonsDAcord(
                        onDacord = { viewModel.vesA(PasDeRegistre.FORMULARI) },
                        onEnDesacord = onEnrere,
                    )
                }
                estat.pas == PasDeRegistre.FORMULARI -> Formulari(estat, viewModel)
                // Reached only on the confirmation step once the server reports the account
                // confirmed; the button hands control back through onCompteCreat, which does
                // nothing unless the caller passes a callback.
                estat.confirmat -> {
                    Text(
                        stringResource(R.string.registre_compte_confirmat),
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                    )
                    Button(
                        onClick = onCompteCreat,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsPantallaRegistreKt.lambdaMinus402721569,
                    )
                }
                else -> {
                    // Pas de confirmació: s'espera que l'usuari obri l'enllaç del correu.
                    CircularProgressIndicator()
                    // The message is formatted with the address currently held in the state.
                    Text(
                        stringResource(R.string.registre_confirma_correu, estat.correu),
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center,
                    )
                    if (estat.calAprovacio) {
                        Text(
                            stringResource(R.string.registre_aprovacio),
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center,
                        )
                    }
                    // Opens the mail app's main screen; obreElCorreu covers the case with no mail
                    // app.
                    Button(
                        onClick = { obreElCorreu(context) },
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsPantallaRegistreKt.lambda2011215890,
                    )
                    // Disabled while a resend is in flight, so the dialog can't start a second one
                    // before the first ends.
                    OutlinedButton(
                        onClick = { mostraReenviament = true },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !estat.reenviant,
                        content = ComposableSingletonsPantallaRegistreKt.lambda1608741780,
                    )
                    // Shown once the view model reports the resend went through; action errors
                    // follow below it.
                    if (estat.correuReenviat) {
                        Text(
                            stringResource(R.string.registre_correu_reenviat),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    estat.errorAccio?.let { TextDError(it) }
                }
            }
        }
    }

    if (mostraReenviament) {
        // Comença amb l'adreça del formulari; si se'n posa una altra, passa a ser la del compte.
        var correuNou by rememberSaveable { mutableStateOf(estat.correu) }
        // The field turns red only once something is typed, while confirm needs a valid address;
        // the text is trimmed before sending, and the dialog is closed before the request is made.
        AlertDialog(
            onDismissRequest = { mostraReenviament = false },
            title = ComposableSingletonsPantallaRegistreKt.lambda1476848534,
            text = {
                CampDeText(
                    valor = correuNou,
                    onCanvia = { correuNou = it },
                    text = stringResource(R.string.registre_camp_correu),
                    modifier = Modifier.fillMaxWidth(),
                    esError = correuNou.isNotEmpty() && !correuValid(correuNou),
                    opcionsDeTeclat = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        mostraReenviament = false
                        reenviaCorreu(correuNou.trim())
                    },
                    enabled = correuValid(correuNou),
                    content = ComposableSingletonsPantallaRegistreKt.lambdaMinus248106371,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { mostraReenviament = false },
                    content = ComposableSingletonsPantallaRegistreKt.lambda162503995,
                )
            },
        )
    }
}

/**
 * El formulari del compte. Els camps només es marquen com a erronis quan ja s'hi ha escrit
 * alguna cosa, de manera que un formulari acabat d'obrir no mostra cap error.
 */
@Composable
private fun ColumnScope.Formulari(estat: EstatRegistre, viewModel: ViewModelRegistre) {
    // While a registration request runs every field is disabled, and further down the button is
    // replaced by a spinner.
    val actiu = !estat.registrant

    // Correctness comes from the state; length only picks the message. A 31-character name that
    // fails the check gets the too-long message, while a shorter invalid one gets the generic
    // message.
    val errorUsuari = when {
        estat.nomUsuari.isEmpty() || estat.nomUsuariCorrecte -> null
        estat.nomUsuari.length > 30 -> stringResource(R.string.registre_error_usuari_llarg)
        else -> stringResource(R.string.registre_error_usuari_invalid)
    }
    CampDeText(
        valor = estat.nomUsuari,
        onCanvia = viewModel::canviaNomUsuari,
        text = stringResource(R.string.registre_camp_usuari),
        modifier = Modifier.fillMaxWidth().espaiSotaElCamp(),
        activat = actiu,
        esError = errorUsuari != null,
        ajuda = errorUsuari,
        opcionsDeTeclat = KeyboardOptions(imeAction = ImeAction.Next),
    )

    // Email, password and confirmation follow the same pattern: no error while empty, one fixed
    // message once the state's flag fails.
    val errorCorreu =
        if (estat.correu.isNotEmpty() && !estat.correuCorrecte) stringResource(R.string.registre_error_correu_invalid) else null
    CampDeText(
        valor = estat.correu,
        onCanvia = viewModel::canviaCorreu,
        text = stringResource(R.string.registre_camp_correu),
        modifier = Modifier.fillMaxWidth().espaiSotaElCamp(),
        activat = actiu,
        esError = errorCorreu != null,
        ajuda = errorCorreu,
        opcionsDeTeclat = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
    )

    val errorContrasenya =
        if (estat.contrasenya.isNotEmpty() && !estat.contrasenyaCorrecta) {
            stringResource(R.string.registre_error_contrasenya_curta)
        } else null
    CampDeText(
        valor = estat.contrasenya,
        onCanvia = viewModel::canviaContrasenya,
        text = stringResource(R.string.registre_camp_contrasenya),
        modifier = Modifier.fillMaxWidth().espaiSotaElCamp(),
        activat = actiu,
        esError = errorContrasenya != null,
        ajuda = errorContrasenya,
        esContrasenya = true,
        opcionsDeTeclat = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
    )

    // The mismatch error waits until something is typed in the confirmation, so filling in the
    // password first doesn't flag the still-empty second field.
    val errorConfirmacio =
        if (estat.confirmacio.isNotEmpty() && !estat.contrasenyesCoincideixen) {
            stringResource(R.string.registre_error_contrasenyes_diferents)
        } else null
    CampDeText(
        valor = estat.confirmacio,
        onCanvia = viewModel::canviaConfirmacio,
        text = stringResource(R.string.registre_camp_confirmacio),
        modifier = Modifier.fillMaxWidth().espaiSotaElCamp(),
        activat = actiu,
        esError = errorConfirmacio != null,
        ajuda = errorConfirmacio,
        esContrasenya = true,
        opcionsDeTeclat = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
    )

    // L'edat només es demana si el servidor hi posa un mínim.
    estat.edatMinima?.let { minima ->
        val errorEdat = when {
            // An empty or accepted age shows nothing; one that edatEscrita returns null for gets
            // the not-valid message, and a readable age that still fails edatCorrecta gets the
            // minimum-age message with minima filled in.
            estat.edat.isEmpty() || estat.edatCorrecta -> null
            edatEscrita(estat.edat) == null -> stringResource(R.string.registre_error_edat_no_valida)
            else -> stringResource(R.string.registre_error_edat_minima, minima)
        }
        // Built only when edatMinima is non-null; the suffix shows the unit after the number.
        CampDeText(
            valor = estat.edat,
            onCanvia = viewModel::canviaEdat,
            text = stringResource(R.string.registre_camp_edat_anys),
            modifier = Modifier.fillMaxWidth().espaiSotaElCamp(),
            activat = actiu,
            esError = errorEdat != null,
            ajuda = errorEdat,
            sufix = stringResource(R.string.registre_anys),
            opcionsDeTeclat = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
        )
    }

    // El motiu només es demana si el servidor l'exigeix.
    if (estat.calMotiu) {
        // This field never turns red: its helper text is shown at all times, whether or not the
        // reason is filled in.
        CampDeText(
            valor = estat.motiu,
            onCanvia = viewModel::canviaMotiu,
            text = stringResource(R.string.registre_camp_motiu),
            modifier = Modifier.fillMaxWidth().espaiSotaElCamp(),
            activat = actiu,
            ajuda = stringResource(R.string.registre_error_motiu_buit),
            minLinies = 3,
        )
    }

    // Els errors del servidor (un per línia).
    estat.errorAccio?.let { TextDError(it) }

    // The spinner takes the button's place rather than disabling it, so no second registration can
    // be sent while one is running.
    if (estat.registrant) {
        CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
    } else {
        // Enabled only when the state marks the whole form valid.
        Button(
            onClick = viewModel::registra,
            modifier = Modifier.fillMaxWidth(),
            enabled = estat.formulariValid,
            content = ComposableSingletonsPantallaRegistreKt.lambdaMinus248106371,
        )
    }
}

/** Els dos botons d'acceptar o no les normes o les condicions. */
@Composable
private fun BotonsDAcord(onDacord: () -> Unit, onEnDesacord: () -> Unit) {
    // Agree is the filled button and disagree the outlined one; both callers pass onEnrere for
    // disagreement, so refusing leaves the screen.
    Button(
        onClick = onDacord,
        modifier = Modifier.fillMaxWidth(),
        content = ComposableSingletonsPantallaRegistreKt.lambda1642837817,
    )
    OutlinedButton(
        onClick = onEnDesacord,
        modifier = Modifier.fillMaxWidth(),
        content = ComposableSingletonsPantallaRegistreKt.lambdaMinus1306635657,
    )
}

/**
 * Title of the rules and terms steps; it fills the width, so it starts at the column's edge even
 * though the column centres its children.
 */
@Composable
private fun Titol(text: String) {
    Text(text, style = MaterialTheme.typography.titleLarge, modifier = Modifier.fillMaxWidth())
}

@Composable
private fun TextDError(missatge: String) {
    // Used for both load errors and action errors; centred, since a server message can span
    // several lines.
    Text(
        missatge,
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.error,
        textAlign = TextAlign.Center,
    )
}

/** Obre l'aplicació de correu, si n'hi ha cap. */
private fun obreElCorreu(context: Context) {
    // A selector intent opens the mail app's main screen instead of composing a message; NEW_TASK
    // lets it start from a context that isn't an Activity.
    val intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        // With no mail app startActivity throws ActivityNotFoundException, which is caught below,
        // so the button then does nothing.
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        // Sense aplicació de correu no hi ha res a obrir.
    }
}
