/*
 * Renders the screen for composing a post, or editing one, for one account, with the Compose view
 * model holding the draft. The screen collects the view model's state, draws the top bar, the form
 * and the bottom toolbar from it, and sends every edit back through the view model's actions. Only
 * a few things stay local to the composition: the text field's value with its cursor, the keyboard
 * height remembered before a picker or permission prompt opens, and the id of the image whose
 * description is open. Three effects tie the screen to its lifetime: reset and close once
 * published, switch the window's soft-input mode while shown, and stop a running recording on
 * leaving.
 */
package cat.spla.tuts.funcionalitats.publicar

import android.Manifest
import android.content.pm.PackageManager
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.AudioFile
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Poll
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.timeline.TargetaDeCita
import cat.spla.tuts.interficie.CampDeText
import cat.spla.tuts.interficie.MenuDesplegable
import cat.spla.tuts.interficie.iconaDeVisibilitat
import cat.spla.tuts.interficie.nomDeVisibilitat
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.PrevisualitzacioDURL
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.Visibilitat
import coil3.compose.AsyncImage
import java.util.Locale
import kotlinx.coroutines.launch

// Les peces fixes de la pantalla, d'una sola instància (ComposableSingletonsPantallaPublicarKt).
private val IconaDeCancellar = ComposableSingletonsPantallaPublicarKt.`lambda$-1983609869`
/**
 * Each of these is passed unchanged as a slot below: the close icon to the top bar, the two texts
 * to the description dialog's buttons, the title to that dialog, the hint to the main text field,
 * and the icons to the remove and stop buttons of the preview, audio, recording, image, poll and
 * poll option.
 */
private val TextDesa = ComposableSingletonsPantallaPublicarKt.`lambda$236743044`
private val TextCancella = ComposableSingletonsPantallaPublicarKt.`lambda$-1168448634`
private val TitolDeLaDescripcio = ComposableSingletonsPantallaPublicarKt.`lambda$-1901526773`
private val IconaTreuPrevisualitzacio = ComposableSingletonsPantallaPublicarKt.`lambda$260343438`
private val IndicacioDelText = ComposableSingletonsPantallaPublicarKt.`lambda$465795191`
private val IconaTreuAudio = ComposableSingletonsPantallaPublicarKt.`lambda$-809307651`
private val IconaAturaGravacio = ComposableSingletonsPantallaPublicarKt.`lambda$-1202704238`
private val IconaTreuImatge = ComposableSingletonsPantallaPublicarKt.`lambda$-1522289204`
private val IconaTreuEnquesta = ComposableSingletonsPantallaPublicarKt.`lambda$-2143049735`
private val IconaTreuOpcio = ComposableSingletonsPantallaPublicarKt.`lambda$-1681961443`

/** Costat de la miniatura d'una imatge adjunta. */
private val MIDA_DE_MINIATURA = 96.dp

/**
 * Pantalla per escriure i publicar un tut (o desar-ne l'edició): text amb suggeriments de
 * menció, avís de contingut, visibilitat, idioma, imatges amb descripció, àudio adjunt o gravat,
 * enquesta i previsualització de l'enllaç. Tot l'estat és al [ViewModelPublicar] del compte i
 * del [compositor].
 *
 * @param compte el compte que publica.
 * @param onTanca tanca el compositor: en prémer la creu o un cop publicat.
 * @param compositor què s'escriu: tut nou, resposta, cita, menció o edició.
 */
@Composable
fun PantallaPublicar(
    compte: Compte,
    onTanca: () -> Unit,
    compositor: Compositor,
    modifier: Modifier = Modifier,
) {
    // Un view model per compte i per compositor: tornar a obrir el mateix compositor sense haver
    // publicat en recupera l'esborrany.
    val viewModel = hiltViewModel<ViewModelPublicar, ViewModelPublicar.Fabrica>(
        key = "publicar:${compte.id}:${clauDelCompositor(compositor)}",
        creationCallback = { it.crea(compte, compositor) },
    )
    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the started state; every branch of the form reads this snapshot.
    val estat by viewModel.estat.collectAsStateWithLifecycle()
    // Used for the microphone permission check and for the toast shown when it is refused.
    val context = LocalContext.current

    // Un cop publicat, l'esborrany torna a l'inici (per a la propera vegada) i es tanca.
    LaunchedEffect(estat.publicat) {
        // The effect reruns each time publicat changes, and the false case does nothing. The reset
        // runs before onTanca, so the view model kept under this key holds an empty draft if the
        // same composer is opened again.
        if (estat.publicat) {
            viewModel.reinicia()
            onTanca()
        }
    }

    // Mentre el compositor és obert, la finestra s'encongeix amb el teclat; en sortir, es torna
    // al mode que hi havia.
    val finestra = LocalActivity.current?.window
    // Keyed on the window, and the previous mode is read before it is overwritten, so the value
    // handed on is the one in place before this screen. With no activity window nothing is changed
    // and the dispose result is empty; otherwise RestauraModeEntrada, given that mode and the
    // window, supplies the dispose result.
    DisposableEffect(finestra) {
        val modeAnterior = finestra?.attributes?.softInputMode
        finestra?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The returned DisposableEffectResult runs when the window changes or the screen leaves
        // composition.
        if (finestra != null) RestauraModeEntrada(modeAnterior, finestra) else onDispose {}
    }

    // Una gravació no continua un cop el compositor ja no es veu: es desa tal com ha quedat.
    val aturaGravacio = remember(viewModel) { AturaGravacioFuncio(viewModel) }
    // The check reads viewModel.estat.value at disposal time, not the composed estat, so a
    // recording started after the last recomposition is still seen and stopped.
    DisposableEffect(viewModel) {
        onDispose { if (viewModel.estat.value.gravant) aturaGravacio() }
    }

    // El text del camp amb el cursor; el view model en té només el text.
    val valor = remember { mutableStateOf(TextFieldValue()) }
    LaunchedEffect(estat.text) {
        // The view model's latest state is read, not this composition's, so text typed meanwhile
        // is never taken for a change coming from the view model.
        sincronitzaText(viewModel.estat.value, valor)
    }

    // Els selectors i el permís amaguen el teclat. En tornar, es torna a obrir i, quan ja és tan
    // alt com abans, es mostra el final del formulari, on hi ha el que s'ha afegit.
    val densitat = LocalDensity.current
    // The IME inset in pixels, converted to Dp below. A bottom of 0 means the keyboard is hidden.
    val insetsDelTeclat = WindowInsets.ime
    // Read through derivedStateOf, so the keyboard's animation does not recompose the screen.
    val alcadaVivaDelTeclat = remember(insetsDelTeclat, densitat) {
        // Only this derived state changes as the keyboard animates, so the screen recomposes only
        // where the value is read, and it is read only inside the callbacks below.
        derivedStateOf { with(densitat) { insetsDelTeclat.getBottom(densitat).toDp() } }
    }
    // The keyboard height in Dp stored as a bare float. A value of 0 means no height was recorded,
    // which makes recuperaElTeclat do nothing.
    var alcadaDelTeclatAbans by remember { mutableFloatStateOf(0f) }
    val desplacament = rememberScrollState()
    // Attached to the main text field, so requesting focus before showing the keyboard makes the
    // keyboard type into the post text.
    val focus = remember { FocusRequester() }
    val teclat = LocalSoftwareKeyboardController.current
    // Coroutines launched here are cancelled when the screen leaves composition, which also ends
    // the wait for the keyboard.
    val ambit = rememberCoroutineScope()
    // Called right before a picker or permission prompt hides the keyboard. The first .value reads
    // the derived State, and the second unwraps the Dp to its float.
    val recordaElTeclat: () -> Unit = { alcadaDelTeclatAbans = alcadaVivaDelTeclat.value.value }
    // Called from every picker and permission callback, whether or not something was chosen, so
    // the keyboard comes back even after a cancel.
    val recuperaElTeclat: () -> Unit = recupera@{
        val abans = alcadaDelTeclatAbans
        // When the keyboard was closed before the picker opened, it is not reopened.
        if (abans <= 0f) return@recupera
        // Order matters: focus first, then show the keyboard, then wait until the live height
        // reaches the recorded one, then scroll. Scrolling earlier would use a maxValue computed
        // for the shorter, keyboard-less layout, and the end of the form would be hidden again
        // once the keyboard finishes opening.
        ambit.launch {
            focus.requestFocus()
            teclat?.show()
            esperaAlcadaVivaDelTeclat(alcadaVivaDelTeclat, abans)
            desplacament.animateScrollTo(desplacament.maxValue)
        }
    }

    // The picker is capped at ContingutAdjunt.Imatges.MAXIM_ABSOLUT. The server limit
    // estat.limits.maxAdjunts is enforced only by disabling the toolbar button.
    val triaImatges = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(ContingutAdjunt.Imatges.MAXIM_ABSOLUT),
    ) { uris ->
        if (uris.isNotEmpty()) viewModel.afegeixImatges(uris.map { it.toString() })
        // A cancelled picker yields an empty list, so nothing is added, but the keyboard is still
        // restored.
        recuperaElTeclat()
    }
    // GetContent yields null when the user backs out, and then no audio is added. The URI is
    // handed over as a string.
    val triaAudio = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.afegeixAudio(uri.toString())
        recuperaElTeclat()
    }
    // Called only from grava when the permission is missing. When it is granted, recording starts
    // straight from the result, with no second tap.
    val demanaMicrofon = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { concedit ->
        if (concedit) {
            viewModel.iniciaGravacio()
        } else {
            // A refusal only shows a short toast. Nothing changes in the draft.
            Toast.makeText(context, R.string.publicar_permis_micro, Toast.LENGTH_SHORT).show()
        }
        // Runs in both outcomes, because recordaElTeclat was called before the prompt.
        recuperaElTeclat()
    }
    // With the permission already held, recording starts at once and no system UI appears, so the
    // keyboard height is remembered only on the path that opens the permission prompt.
    val grava: () -> Unit = {
        val teElPermis = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        if (teElPermis) {
            viewModel.iniciaGravacio()
        } else {
            recordaElTeclat()
            demanaMicrofon.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    // La imatge de la qual s'edita la descripció (idLocal), o null.
    var imatgeADescriure by remember { mutableStateOf<String?>(null) }

    // imePadding together with the resize mode set above keeps the bottom toolbar just above the
    // keyboard.
    Scaffold(
        modifier = modifier.fillMaxSize().imePadding(),
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = { IconButton(onClick = onTanca, content = IconaDeCancellar) },
                actions = {
                    Text(
                        text = estat.caractersRestants.toString(),
                        modifier = Modifier.padding(end = 12.dp),
                        style = MaterialTheme.typography.labelLarge,
                        color = if (estat.caractersRestants < 0) {
                            // A negative count means the text is over the server's limit, shown
                            // for example as -12 in the error colour.
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    )
                    if (estat.publicant) {
                        // While publishing, the spinner replaces the button, so the publish action
                        // cannot be triggered a second time.
                        CircularProgressIndicator(
                            modifier = Modifier.padding(end = 16.dp).size(24.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        // Enabled only when the view model's esPotPublicar allows it. The label
                        // below is the only difference between editing and publishing here.
                        Button(
                            onClick = PublicaAction(viewModel),
                            enabled = estat.esPotPublicar,
                            modifier = Modifier.padding(end = 8.dp),
                        ) {
                            Text(
                                stringResource(
                                    if (compositor is Compositor.Edicio) R.string.accio_desa else R.string.publicar_publica,
                                ),
                            )
                        }
                    }
                },
            )
        },
        bottomBar = {
            BarraDEines(
                estat = estat,
                editant = compositor is Compositor.Edicio,
                onTriaImatges = {
                    recordaElTeclat()
                    triaImatges.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                onTriaAudio = {
                    recordaElTeclat()
                    triaAudio.launch("audio/*")
                },
                onGrava = grava,
                onAlternaEnquesta = AlternaEnquestaAction(viewModel),
                onAlternaAvisContingut = AlternaAvisContingutAction(viewModel),
                onCanviaVisibilitat = CanviaVisibilitatAction(viewModel),
                onCanviaIdioma = CanviaIdiomaAction(viewModel),
            )
        },
    ) { encoixinat ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(encoixinat)
                .verticalScroll(desplacament)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // En edició, mentre arriba el text original.
            if (estat.carregant) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())

            // A reply shows the post being answered above the form. Its profile tap does nothing
            // here.
            if (compositor is Compositor.Resposta) {
                Text(
                    text = stringResource(R.string.publicar_en_resposta),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The same card is used for a quoted post at the end of the form, taken from
                // estat.tutCitat instead of the composer.
                TargetaDeCita(tut = compositor.tut, onObrePerfil = {})
            }

            if (estat.teAvisContingut) {
                // Shown only when the content warning is switched on. A null warning shows as an
                // empty field.
                CampDeText(
                    valor = estat.avisContingut.orEmpty(),
                    onCanvia = CanviaAvisContingutAction(viewModel),
                    text = stringResource(R.string.publicar_avis_contingut),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Cursor-only changes, such as moving the caret, update the local value but are not
            // sent to the view model. Every change, cursor moves included, re-checks for a
            // mention: a collapsed cursor inside a mention searches with its query, and any other
            // case, a selection for example, clears the suggestions.
            CampDelText(
                valor = valor.value,
                onCanvia = { nou ->
                    val canviat = nou.text != valor.value.text
                    valor.value = nou
                    if (canviat) CanviaTextAction(viewModel)(nou.text)
                    // Només es busquen comptes amb el cursor dins d'una menció.
                    val mencio = if (nou.selection.collapsed) mencioSotaElCursor(nou.text, nou.selection.start) else null
                    if (mencio != null) {
                        // The search gets only the part of the mention that mencioSotaElCursor
                        // returns as consulta, not the whole text.
                        CercaMencionsFuncio(viewModel)(mencio.consulta)
                    } else {
                        // Clearing the suggestions here hides the list as soon as the cursor
                        // leaves a mention.
                        OblidaSuggerimentsFuncio(viewModel)()
                    }
                },
                modifier = Modifier.focusRequester(focus),
            )

            // The list exists only while the view model has suggestions, so clearing them removes
            // it.
            if (estat.suggerimentsDeMencio.isNotEmpty()) {
                // The mention is found again from the value at tap time. If the cursor has
                // meanwhile left the mention, nothing is inserted, but the suggestions are still
                // cleared.
                SuggerimentsDeMencio(
                    comptes = estat.suggerimentsDeMencio,
                    onTria = { triat ->
                        val actual = valor.value
                        mencioSotaElCursor(actual.text, actual.selection.start)?.let { mencio ->
                            val nou = textAmbMencio(actual.text, mencio, triat.acct)
                            // The cursor goes where textAmbMencio says, and the selection is
                            // collapsed there.
                            valor.value = TextFieldValue(nou.text, TextRange(nou.cursor))
                            // Setting valor directly does not go through the field's onCanvia, so
                            // the new text has to be pushed to the view model explicitly.
                            CanviaTextAction(viewModel)(nou.text)
                        }
                        OblidaSuggerimentsFuncio(viewModel)()
                    },
                )
            }

            // A draft-wide error from the view model, shown in small red text below the
            // suggestions.
            estat.error?.let { error ->
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // A tap on a thumbnail stores only its idLocal. The dialog at the end looks the image
            // up again in the current state.
            if (estat.imatges.isNotEmpty()) {
                Imatges(
                    imatges = estat.imatges,
                    onTreu = TreuImatgeAction(viewModel),
                    onDescriu = { imatgeADescriure = it.idLocal },
                )
            }

            // Added audio and a running recording are separate parts of the state, so both rows
            // can be shown at once.
            estat.audio?.let { audio ->
                Audio(audio = audio, onTreu = TreuAudioFuncio(viewModel))
            }

            if (estat.gravant) {
                // The stop button uses the same function that disposal calls, so stopping by hand
                // or by leaving the screen goes the same way.
                Gravacio(msGravats = estat.msGravats, onAtura = aturaGravacio)
            }

            // The editor's own close button is wired to a separate action from the toolbar's poll
            // toggle.
            estat.enquesta?.let { enquesta ->
                EditorDEnquesta(
                    enquesta = enquesta,
                    estat = estat,
                    onCanviaOpcio = CanviaOpcioDEnquestaAction(viewModel),
                    onTreuOpcio = TreuOpcioDEnquestaAction(viewModel),
                    onAfegeixOpcio = AfegeixOpcioDEnquestaAction(viewModel),
                    onCanviaDurada = CanviaDuracioDEnquestaAction(viewModel),
                    onAlternaMultiple = AlternaEnquestaMultipleAction(viewModel),
                    onTreu = AlternaEnquestaDesdeOpcionsAction(viewModel),
                )
            }

            // The loading bar and the preview card are drawn from separate fields, so both can
            // appear together.
            if (estat.carregantPrevisualitzacio) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // The card can be dismissed, and then the preview is not attached.
            estat.previsualitzacio?.let { previsualitzacio ->
                Previsualitzacio(
                    previsualitzacio = previsualitzacio,
                    onDescarta = DescartaPrevisualitzacioAction(viewModel),
                )
            }

            // The quoted post always comes last in the form, below any attachments and the link
            // preview.
            estat.tutCitat?.let { citat -> TargetaDeCita(tut = citat, onObrePerfil = {}) }
        }
    }

    // La descripció de la imatge es desa en prémer «Desa»; «Cancel·la» la deixa com era.
    imatgeADescriure?.let { idLocal ->
        val imatge = estat.imatges.find { it.idLocal == idLocal }
        // The image can disappear while its dialog is pending, for example if it was removed. Then
        // the selection is cleared and the next recomposition shows no dialog.
        if (imatge == null) {
            imatgeADescriure = null
        } else {
            // The dialog starts from the current alt text. Only Desa writes to the view model, and
            // both buttons clear the selection.
            DialegDeDescripcio(
                inicial = imatge.textAlternatiu,
                onDesa = { text ->
                    viewModel.canviaTextAlternatiu(idLocal, text)
                    imatgeADescriure = null
                },
                onCancella = { imatgeADescriure = null },
            )
        }
    }
}

/** Part de la clau del view model que distingeix un compositor d'un altre. */
private fun clauDelCompositor(compositor: Compositor): String = when (compositor) {
    // Combined into the key above. For example, a reply to a post whose id is 42, on an account
    // whose id is 7, uses "publicar:7:resposta:42". Mentions are told apart by their prefilled
    // text, and the other non-new composers by the post's id.
    Compositor.TutNou -> "nou"
    is Compositor.Resposta -> "resposta:${compositor.tut.id}"
    is Compositor.Cita -> "cita:${compositor.tut.id}"
    is Compositor.Mencio -> "mencio:${compositor.text}"
    is Compositor.Edicio -> "edicio:${compositor.tut.id}"
}

/** El camp principal, sense vores, amb la indicació «Què vols dir?» mentre és buit. */
@Composable
private fun CampDelText(
    valor: TextFieldValue,
    onCanvia: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Transparent container and indicator colours drop the field's usual fill and underline. The
    // field is at least 160 dp tall and grows with the text.
    TextField(
        value = valor,
        onValueChange = onCanvia,
        modifier = modifier.fillMaxWidth().heightIn(min = 160.dp),
        placeholder = IndicacioDelText,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

/** Comptes que completen la menció sota el cursor. */
@Composable
private fun SuggerimentsDeMencio(
    comptes: List<CompteRemot>,
    onTria: (CompteRemot) -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column {
            // A divider goes only between rows, so one suggestion has none and three have two.
            comptes.forEachIndexed { i, compte ->
                if (i > 0) HorizontalDivider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onTria(compte) }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The avatar loads asynchronously and is cropped to a 32 dp circle, with a
                    // surface-variant background until it arrives.
                    AsyncImage(
                        model = compte.avatar,
                        contentDescription = null,
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentScale = ContentScale.Crop,
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        // Falls back to the username when the display name is null or only
                        // whitespace.
                        Text(
                            text = compte.nomVisible?.takeIf { it.isNotBlank() } ?: compte.username,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // acct is shown as "@" plus its value as given, whether or not it includes
                        // a domain.
                        Text(
                            text = "@${compte.acct}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/** Les miniatures de les imatges adjuntes; tocar-ne una n'edita la descripció. */
@Composable
private fun Imatges(
    imatges: List<ImatgeAdjunta>,
    onTreu: (String) -> Unit,
    onDescriu: (ImatgeAdjunta) -> Unit,
) {
    // The row scrolls sideways, so any number of thumbnails fits in one line.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        imatges.forEach { imatge ->
            Box(
                modifier = Modifier
                    .size(MIDA_DE_MINIATURA)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { onDescriu(imatge) },
            ) {
                AsyncImage(
                    model = imatge.uri,
                    contentDescription = imatge.textAlternatiu.ifBlank { null },
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // The spinner sits over the thumbnail while pujant is true, and the image stays
                // visible under it.
                if (imatge.pujant) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center).size(28.dp),
                        strokeWidth = 3.dp,
                    )
                }
                // The remove button has a half-transparent black circle behind it, so the icon
                // stays visible on light images.
                IconButton(
                    onClick = { onTreu(imatge.idLocal) },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(24.dp)
                        .background(Color.Black.copy(alpha = 0.5f), CircleShape),
                    content = IconaTreuImatge,
                )
                // Amb descripció, una etiqueta «ALT»; amb error, el missatge a sota.
                val peu = imatge.error ?: if (imatge.textAlternatiu.isNotBlank()) stringResource(R.string.publicar_alt_etiqueta) else null
                peu?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .background(
                                if (imatge.error != null) MaterialTheme.colorScheme.errorContainer else Color.Black.copy(alpha = 0.5f),
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = if (imatge.error != null) MaterialTheme.colorScheme.onErrorContainer else Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/** L'àudio adjunt: nom, durada i estat de la pujada. */
@Composable
private fun Audio(audio: AudioAdjunt, onTreu: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(
                imageVector = if (audio.gravat) Icons.Outlined.Mic else Icons.Outlined.AudioFile,
                contentDescription = null,
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = audio.nom,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // An error replaces the duration. Otherwise the length is formatted by durada, for
                // example 65000 ms as 1:05.
                Text(
                    text = audio.error ?: durada(audio.duradaMs),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (audio.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The spinner shows alongside the remove button, so an upload can be abandoned.
            if (audio.pujant) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            IconButton(onClick = onTreu, content = IconaTreuAudio)
        }
    }
}

/** La gravació en curs, amb el temps gravat i el botó d'aturar-la. */
@Composable
private fun Gravacio(msGravats: Long, onAtura: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            imageVector = Icons.Outlined.Mic,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
        )
        // The running time comes from msGravats in the state, so the text changes only when the
        // view model updates it.
        Text(
            text = stringResource(R.string.publicar_gravant, durada(msGravats)),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        IconButton(onClick = onAtura, content = IconaAturaGravacio)
    }
}

/** Minuts i segons, p. ex. 1:05. */
private fun durada(ms: Long): String {
    // Integer division truncates, so 1999 ms is 1 second. Minutes are not capped at 60, so
    // 3,600,000 ms shows as 60:00.
    val segons = ms / 1000
    // For 65000 ms: 65 seconds, 65 / 60 = 1, and 65 % 60 = 5 padded to 05, giving "1:05".
    return "%d:%02d".format(segons / 60, segons % 60)
}

/** Les opcions, la durada i el tipus de l'enquesta. */
@Composable
private fun EditorDEnquesta(
    enquesta: EnquestaEnCurs,
    estat: EstatPublicar,
    onCanviaOpcio: (String, String) -> Unit,
    onTreuOpcio: (String) -> Unit,
    onAfegeixOpcio: () -> Unit,
    onCanviaDurada: (Int) -> Unit,
    onAlternaMultiple: () -> Unit,
    onTreu: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.publicar_enquesta),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                )
                // This button calls the onTreu passed in, which is not the same action as the
                // toolbar's poll toggle.
                IconButton(onClick = onTreu, content = IconaTreuEnquesta)
            }
            enquesta.opcions.forEachIndexed { i, opcio ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Options are labelled from 1 by position, so removing one renumbers those
                    // after it. Edits go to the view model by the option's id, not its index.
                    CampDeText(
                        valor = opcio.text,
                        onCanvia = { onCanviaOpcio(opcio.id, it) },
                        text = stringResource(R.string.publicar_enquesta_opcio, i + 1),
                        modifier = Modifier.weight(1f),
                    )
                    // Una enquesta sempre en conserva dues.
                    if (enquesta.opcions.size > 2) {
                        // With exactly two options, no remove buttons are shown.
                        IconButton(onClick = { onTreuOpcio(opcio.id) }, content = IconaTreuOpcio)
                    }
                }
            }
            // The add button disappears once the count reaches the server's maxOpcions.
            if (enquesta.opcions.size < estat.limitsEnquesta.maxOpcions) {
                TextButton(onClick = onAfegeixOpcio) {
                    Text(stringResource(R.string.publicar_enquesta_afegeix_opcio))
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox ignores the new value it is given and only toggles, so the view
                // model's multiple flag stays the single source.
                Checkbox(checked = enquesta.multiple, onCheckedChange = { onAlternaMultiple() })
                Text(
                    text = stringResource(R.string.publicar_enquesta_multiple),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Menu open state is local to this editor and is lost if the poll is removed.
                var obert by remember { mutableStateOf(false) }
                Box {
                    // The button shows the poll's current duration, which need not be one of the
                    // offered values.
                    TextButton(onClick = { obert = true }) { Text(nomDeDurada(enquesta.segons)) }
                    MenuDesplegable(expanded = obert, onDismissRequest = { obert = false }) {
                        // Only the durations the server accepts are offered.
                        DURADES_DENQUESTA
                            .filter { it in estat.limitsEnquesta.expiracioMinima..estat.limitsEnquesta.expiracioMaxima }
                            .forEach { segons ->
                                DropdownMenuItem(
                                    text = { Text(nomDeDurada(segons)) },
                                    onClick = {
                                        obert = false
                                        onCanviaDurada(segons)
                                    },
                                )
                            }
                    }
                }
            }
        }
    }
}

/** La durada en la unitat més gran que hi cap sencera: dies, hores o minuts. */
@Composable
private fun nomDeDurada(segons: Int): String = when {
    // The branches are tried in order, so a whole number of days wins over hours. Anything that is
    // not a whole number of UN_DIA or of 3600 is shown in minutes by integer division, so 90
    // seconds would read as 1 minute.
    segons % UN_DIA == 0 -> stringResource(R.string.publicar_durada_dies, segons / UN_DIA)
    segons % 3600 == 0 -> stringResource(R.string.publicar_durada_hores, segons / 3600)
    else -> stringResource(R.string.publicar_durada_minuts, segons / 60)
}

/** La targeta de l'enllaç del text, amb la creu per no adjuntar-la. */
@Composable
private fun Previsualitzacio(previsualitzacio: PrevisualitzacioDURL, onDescarta: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Without an image, the text column takes the whole width.
            previsualitzacio.imatge?.let { imatge ->
                AsyncImage(
                    model = imatge,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp).clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Falls back to the URL when the site has no name. Title and description lines are
                // drawn only when present.
                Text(
                    text = previsualitzacio.nomDelLloc ?: previsualitzacio.url,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                previsualitzacio.titol?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                previsualitzacio.descripcio?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Shrunk to 24 dp so the close button stays small beside the card's text.
            IconButton(onClick = onDescarta, modifier = Modifier.size(24.dp), content = IconaTreuPrevisualitzacio)
        }
    }
}

/** El diàleg per escriure la descripció (text alternatiu) d'una imatge. */
@Composable
private fun DialegDeDescripcio(
    inicial: String,
    onDesa: (String) -> Unit,
    onCancella: () -> Unit,
) {
    // remember has no key, so the field starts from inicial once, and later changes to inicial
    // while the dialog is open are ignored.
    var text by remember { mutableStateOf(inicial) }
    // Tapping outside or pressing back takes the same path as Cancel·la, so nothing is saved.
    AlertDialog(
        onDismissRequest = onCancella,
        confirmButton = { TextButton(onClick = { onDesa(text) }, content = TextDesa) },
        dismissButton = { TextButton(onClick = onCancella, content = TextCancella) },
        title = TitolDeLaDescripcio,
        text = {
            CampDeText(
                valor = text,
                onCanvia = { text = it },
                text = stringResource(R.string.publicar_alt_descriu),
                modifier = Modifier.fillMaxWidth(),
                minLinies = 3,
            )
        },
    )
}

/**
 * Les eines sota el formulari: adjuntar imatges, adjuntar o gravar àudio, l'enquesta, l'avís de
 * contingut, la visibilitat i l'idioma. Imatges i àudio no es barregen.
 */
@Composable
private fun BarraDEines(
    estat: EstatPublicar,
    editant: Boolean,
    onTriaImatges: () -> Unit,
    onTriaAudio: () -> Unit,
    onGrava: () -> Unit,
    onAlternaEnquesta: () -> Unit,
    onAlternaAvisContingut: () -> Unit,
    onCanviaVisibilitat: (Visibilitat) -> Unit,
    onCanviaIdioma: (String) -> Unit,
) {
    Surface(color = MaterialTheme.colorScheme.surfaceContainer) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Images are allowed only with no audio, no recording running, and fewer than the
            // server's maxAdjunts, for example two attached with a limit of four.
            IconButton(
                onClick = onTriaImatges,
                enabled = estat.audio == null && !estat.gravant && estat.imatges.size < estat.limits.maxAdjunts,
            ) {
                Icon(Icons.Outlined.AddPhotoAlternate, contentDescription = stringResource(R.string.publicar_afegeix_imatges))
            }
            // Audio can be picked or recorded only with no images and no recording running. Having
            // audio already does not disable these buttons.
            IconButton(onClick = onTriaAudio, enabled = estat.imatges.isEmpty() && !estat.gravant) {
                Icon(Icons.Outlined.AudioFile, contentDescription = stringResource(R.string.publicar_afegeix_audio))
            }
            IconButton(onClick = onGrava, enabled = estat.imatges.isEmpty() && !estat.gravant) {
                Icon(Icons.Outlined.Mic, contentDescription = stringResource(R.string.publicar_grava))
            }
            // The poll and content-warning buttons only toggle, and their tint shows whether the
            // feature is currently on.
            IconButton(onClick = onAlternaEnquesta) {
                Icon(
                    Icons.Outlined.Poll,
                    contentDescription = stringResource(R.string.publicar_enquesta),
                    tint = if (estat.enquesta != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(onClick = onAlternaAvisContingut) {
                Icon(
                    Icons.Outlined.WarningAmber,
                    contentDescription = stringResource(R.string.publicar_avis_contingut),
                    tint = if (estat.teAvisContingut) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // En edició la visibilitat és la del tut i no es pot canviar.
            var visibilitatOberta by remember { mutableStateOf(false) }
            Box {
                // Disabled while editing, so the menu below can only open for a new post.
                IconButton(onClick = { visibilitatOberta = true }, enabled = !editant) {
                    Icon(
                        iconaDeVisibilitat(estat.visibilitat),
                        contentDescription = stringResource(R.string.publicar_visibilitat) + ": " + nomDeVisibilitat(estat.visibilitat),
                    )
                }
                MenuDesplegable(expanded = visibilitatOberta, onDismissRequest = { visibilitatOberta = false }) {
                    // Every value of Visibilitat is offered, in declaration order.
                    Visibilitat.entries.forEach { visibilitat ->
                        DropdownMenuItem(
                            text = { Text(nomDeVisibilitat(visibilitat)) },
                            leadingIcon = { Icon(iconaDeVisibilitat(visibilitat), contentDescription = null) },
                            onClick = {
                                visibilitatOberta = false
                                onCanviaVisibilitat(visibilitat)
                            },
                        )
                    }
                }
            }
            var idiomaObert by remember { mutableStateOf(false) }
            // The language list is built once per composition of the toolbar and not rebuilt on
            // recomposition.
            val idiomes = remember { idiomesDisponibles() }
            Box {
                TextButton(onClick = { idiomaObert = true }) {
                    Text(
                        text = estat.idioma.uppercase(Locale.ROOT),
                        modifier = Modifier.padding(horizontal = 4.dp),
                    )
                }
                // The language list is long, so the menu is capped at 360 dp high and scrolls.
                MenuDesplegable(
                    expanded = idiomaObert,
                    onDismissRequest = { idiomaObert = false },
                    modifier = Modifier.heightIn(max = 360.dp),
                ) {
                    idiomes.forEach { (codi, nom) ->
                        DropdownMenuItem(
                            text = { Text(nom) },
                            trailingIcon = { Text(codi, color = MaterialTheme.colorScheme.onSurfaceVariant) },
                            onClick = {
                                idiomaObert = false
                                onCanviaIdioma(codi)
                            },
                        )
                    }
                }
            }
        }
    }
}

/** Els idiomes ISO 639-1 amb el nom en l'idioma del dispositiu, per ordre alfabètic del nom. */
private fun idiomesDisponibles(): List<Pair<String, String>> {
    // Names depend on the device's default locale at the moment of the call, since the result is
    // remembered by the toolbar.
    val local = Locale.getDefault()
    // Locale.getISOLanguages gives the two-letter codes. For "ca" on an English device the pair is
    // ("ca", "Catalan").
    return Locale.getISOLanguages()
        .map { codi ->
            codi to Locale.forLanguageTag(codi).getDisplayLanguage(local).replaceFirstChar { it.titlecase(local) }
        }
        .sortedBy { it.second.lowercase(local) }
}
