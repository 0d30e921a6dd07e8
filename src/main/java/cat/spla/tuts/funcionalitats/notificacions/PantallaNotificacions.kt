/*
 * Shows one account's notifications as a scrollable list and routes taps to statuses, report pages
 * or profiles. PantallaNotificacions reads the state flow and pending-deletion flow of
 * ViewModelNotificacions and picks a spinner, an error with retry, or the list. It asks for a load
 * on entry and calls marcaLlegides on every state change. Llista feeds pending items in one at a
 * time while scrolled to the top and pages when near the end. Each row is wrapped by
 * FilaLliscable, whose swipe only reports a discard, and is drawn by FilaNotificacio, whose title
 * comes from titolDe and accioDeDenuncia.
 */
package cat.spla.tuts.funcionalitats.notificacions

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Reply
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.HowToVote
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.arrel.MenuComptes
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.iconaEsborrar
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.indicadorCarregantMes
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.textBotoDesfer
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.textBotoReintentar
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.textCancellar
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.textConfirmar
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.textDialeg
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.titolAppBar
import cat.spla.tuts.funcionalitats.notificacions.ComposableSingletons.PantallaNotificacions.titolDialeg
import cat.spla.tuts.funcionalitats.timeline.TutCitat
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.gravaAlFons
import cat.spla.tuts.interficie.format.htmlPerAMostrar
import cat.spla.tuts.interficie.format.LocalAra
import cat.spla.tuts.interficie.format.ProveidorDAra
import cat.spla.tuts.interficie.format.tempsRelatiu
import cat.spla.tuts.interficie.navegacio.recordaObridorDEnllacos
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.DenunciaDeNotificacio
import cat.spla.tuts.sistema.xarxa.models.Notificacio
import cat.spla.tuts.sistema.xarxa.models.Status
import cat.spla.tuts.sistema.xarxa.models.TipusNotificacio

import coil3.compose.AsyncImage

import kotlinx.coroutines.delay

/**
 * Pantalla de notificacions: carrega la llista en entrar-hi, marca les notificacions com a
 * llegides cada vegada que canvia l'estat i permet esborrar-les totes o d'una en una
 * lliscant, amb una barra per desfer l'esborrat pendent.
 */
@Composable
fun PantallaNotificacions(
    compte: Compte,
    viewModel: ViewModelNotificacions,
    capa: GraphicsLayer,
    farcitInferior: Dp,
    onAfegeixCompte: () -> Unit,
    onObreConfiguracio: () -> Unit,
    onObreTut: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen stops following the flow in the background.
    val estat by viewModel.estat.collectAsStateWithLifecycle()
    // Local flag for the delete-all confirmation dialog. The bar button sets it and every dialog
    // button clears it.
    var demanaEsborratTotal by remember { mutableStateOf(false) }
    // Non-null while a deletion can still be undone. It drives the visibility of BarraDeDesfer.
    val pendents by viewModel.esborratPendent.collectAsStateWithLifecycle()
    // True only in the Mostrant state with at least one notification. Loading, error and empty
    // lists all leave the delete-all button disabled.
    val hiHaLlegibles = (estat as? EstatNotificacions.Mostrant)?.notificacions?.isNotEmpty() == true

    // The Unit key makes this run once when the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) { viewModel.carrega() }
    // Keyed on the whole state, so each new state object, such as a page or a dequeued item,
    // triggers another marcaLlegides call.
    LaunchedEffect(estat) { viewModel.marcaLlegides() }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column {
                // Sits above the floating pill in the top bar column.
                FranjaDeBarraDEstat()

                // Floating pill: padded in from the edges, clipped to fully rounded ends, and
                // drawn with fonsDifuminat on the same capa that the content Box below passes to
                // gravaAlFons. A translucent bar colour and a thin outline go on top.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(50))
                        .fonsDifuminat(capa)
                        .background(colorDeBarraFlotant())
                        .border(
                            BorderStroke(
                                0.5.dp,
                                MaterialTheme.colorScheme.outlineVariant,
                            ),
                            shape = RoundedCornerShape(50),
                        ),
                ) {
                    // The container colour is transparent so the pill's own background shows.
                    // expandedHeight uses the shared ALCADA_BARRA_FLOTANT, and WindowInsets(0)
                    // keeps the bar from adding system-bar padding inside the pill.
                    CenterAlignedTopAppBar(
                        title = { titolAppBar() },
                        navigationIcon = {
                            MenuComptes(
                                compteActiu = compte,
                                onAfegeixCompte = onAfegeixCompte,
                                onObreConfiguracio = onObreConfiguracio,
                            )
                        },
                        actions = {
                            IconButton(
                                onClick = { demanaEsborratTotal = true },
                                enabled = hiHaLlegibles,
                            ) {
                                // Opens the confirmation dialog rather than deleting directly.
                                iconaEsborrar()
                            }
                        },
                        expandedHeight = ALCADA_BARRA_FLOTANT,
                        windowInsets = WindowInsets(0),
                        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                            containerColor = Color.Transparent,
                        ),
                    )
                }
            }
        },
    ) { encoixinat ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .gravaAlFons(capa),
        ) {
            // Binding to e lets smart casts reach the Error and Mostrant payloads.
            when (val e = estat) {
                // The initial loading state shows only a centred spinner, with no list underneath.
                EstatNotificacions.Carregant -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                    )
                }

                is EstatNotificacions.Error -> {
                    // A full-screen error replaces the list. The transient error inside Mostrant
                    // is handled separately in Llista.
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Shows the error message carried by the state as is.
                        Text(
                            text = e.missatge,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Retry reruns the same carrega used on entry.
                        Button(onClick = viewModel::carrega) {
                            textBotoReintentar()
                        }
                    }
                }

                is EstatNotificacions.Mostrant -> {
                    // Per a les dates relatives.
                    ProveidorDAra {
                        // Content fills the whole screen behind the floating bar. The scaffold top
                        // padding is passed as farcitSuperior so the first row starts below the
                        // pill and still scrolls under it. farcitInferior comes from the caller.
                        Llista(
                            estat = e,
                            onCarregaMes = viewModel::carregaMes,
                            onDesencuaUnPendent = viewModel::desencuaUnPendent,
                            onObreTut = onObreTut,
                            onObrePerfil = onObrePerfil,
                            onDescarta = viewModel::descarta,
                            instancia = compte.instancia,
                            farcitSuperior = encoixinat.calculateTopPadding(),
                            farcitInferior = farcitInferior,
                        )
                    }
                }
            }

            // Permet desfer l'esborrat mentre n'hi ha un de pendent.
            BarraDeDesfer(
                visible = pendents != null,
                farcitSuperior = encoixinat.calculateTopPadding(),
                onDesfes = viewModel::desfesEsborrat,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }

    if (demanaEsborratTotal) {
        AlertDialog(
            onDismissRequest = { demanaEsborratTotal = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        demanaEsborratTotal = false
                        viewModel.esborraTotes()
                    },
                ) {
                    textConfirmar()
                }
            },
            dismissButton = {
                TextButton(onClick = { demanaEsborratTotal = false }) {
                    textCancellar()
                }
            },
            title = { titolDialeg() },
            text = { textDialeg() },
        )
    }
}

/** Pastilla que avisa que s'ha esborrat una notificació i permet desfer-ho. */
@Composable
private fun BarraDeDesfer(
    visible: Boolean,
    farcitSuperior: Dp,
    onDesfes: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The lambdas return minus the full height, so the pill slides down from above its final place
    // on enter and back up on exit. It is offset by the same top padding as the list.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.padding(start = 16.dp, top = farcitSuperior, end = 16.dp),
        enter = fadeIn() + slideInVertically { -it },
        exit = fadeOut() + slideOutVertically { -it },
    ) {
        // Uses inverse surface colours so the pill stands out against the list.
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.inverseSurface,
            shadowElevation = 6.dp,
        ) {
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 4.dp, end = 8.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight makes the message take the remaining width and pushes the undo button
                // to the end.
                Text(
                    text = stringResource(R.string.notificacions_esborrada),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.inverseOnSurface,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The undo button is the only way to call desfesEsborrat from this screen.
                TextButton(onClick = onDesfes) { textBotoDesfer() }
            }
        }
    }
}

/** Nombre màxim d'avatars que es mostren a cada notificació. */
private const val MOSTRA_DAVATARS = 5

/**
 * La llista de notificacions. Mentre l'usuari és al capdamunt, les notificacions pendents
 * es desencuen d'una en una; en acostar-se al final, se'n demanen més.
 */
@Composable
private fun Llista(
    estat: EstatNotificacions.Mostrant,
    onCarregaMes: () -> Unit,
    onDesencuaUnPendent: () -> Unit,
    onObreTut: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onDescarta: (Notificacio) -> Unit,
    instancia: String,
    farcitSuperior: Dp,
    farcitInferior: Dp,
) {
    // Called only with the Mostrant state, so the list is never loading here.
    val notificacions = estat.notificacions
    // The empty message appears only when there is also no transient error. An empty list with an
    // error falls through and shows just the error banner over an empty LazyColumn.
    if (notificacions.isEmpty() && estat.errorTransitori == null) {
        // The early return skips the scroll state and effects below.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.notificacions_buit),
                modifier = Modifier.padding(32.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        return
    }

    // One list state per composition of Llista. It is shared by the top check, the paging check
    // and the LazyColumn.
    val state = rememberLazyListState()
    // "Al capdamunt" = primer element visible i sense desplaçament.
    val alCapdamunt by remember {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
        // pixel.
        derivedStateOf {
            // Both must be zero. A list scrolled even one pixel into item 0 does not count as at
            // the top.
            state.firstVisibleItemIndex == 0 && state.firstVisibleItemScrollOffset == 0
        }
    }
    // The effect restarts when the top flag or the number of pending items changes. Scrolling away
    // cancels the delay before anything is dequeued. If dequeueing lowers the count, the effect
    // runs again and takes the next item after another 220 ms.
    LaunchedEffect(alCapdamunt, estat.pendents.size) {
        // Pending items are fed in only while the user is at the top, so reading further down is
        // not shifted.
        if (alCapdamunt && estat.pendents.isNotEmpty() == true) {
            // Una pausa abans de mostrar la següent pendent.
            delay(220L)
            // Pins the list at index 0 before the insertion. Otherwise keyed items would keep the
            // previous first row in view and the new one would appear above the viewport.
            state.requestScrollToItem(0)
            onDesencuaUnPendent()
        }
    }

    // Paginació: quan l'últim element visible entra entre els darrers de la llista, en
    // demana més.
    val calCarregarMes by remember(notificacions) {
        // Keyed on notificacions, so the derived state is rebuilt for each new list size.
        derivedStateOf {
            // With no visible items this falls back to index 0.
            val ultim = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // The same constant of 5 is the paging margin. With 20 items, reaching index 15 loads
            // more. With 5 or fewer items, even the fallback 0 meets the condition, so a page is
            // requested at once.
            ultim >= notificacions.size - MOSTRA_DAVATARS
        }
    }
    // Fires on each false-to-true change. Staying past the threshold does not request repeatedly
    // until a new list resets the derived state.
    LaunchedEffect(calCarregarMes) { if (calCarregarMes) onCarregaMes() }

    Box(modifier = Modifier.fillMaxSize()) {
        // Content padding, not outer padding, so rows scroll under the floating bar and above the
        // bottom inset.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(top = farcitSuperior, bottom = farcitInferior),
        ) {
            // The clau key keeps swipe state and scroll anchoring attached to the same
            // notification when items are inserted or removed.
            items(items = notificacions, key = { it.clau }) { notificacio ->
                FilaLliscable(
                    notificacio = notificacio,
                    onDescarta = { onDescarta(notificacio) },
                ) {
                    // The row content is passed as a slot, so FilaLliscable knows nothing about
                    // how a notification is drawn.
                    FilaNotificacio(notificacio, onObreTut, onObrePerfil, instancia)
                }
            }
            // A footer item is added only while a next page is loading.
            if (estat.carregantMes) item { indicadorCarregantMes() }
        }
        // Error transitori: avís a dalt, sense amagar el que ja hi havia.
        estat.errorTransitori?.let {
            // Drawn over the list at the top, below the bar padding, so existing rows stay
            // visible.
            Text(
                text = it,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .padding(top = farcitSuperior)
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .padding(8.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Fila que es pot lliscar cap a qualsevol costat per descartar la notificació, amb un fons
 * d'esborrat mentre s'arrossega.
 */
@Composable
internal fun FilaLliscable(
    notificacio: Notificacio,
    onDescarta: () -> Unit,
    modifier: Modifier = Modifier,
    contingut: @Composable () -> Unit,
) {
    // The swipe state below is remembered once, so its callback reads this holder to call the
    // latest onDescarta rather than the one from the first composition.
    val onDescartaActual = rememberUpdatedState(onDescarta)
    // Any swipe past the threshold in either direction reports the discard and returns false. The
    // box then springs back to Settled, and the row disappears only if the caller removes it from
    // the list.
    val estatDeLliscament = rememberSwipeToDismissBoxState(
        confirmValueChange = { valor ->
            // En lliscar fins al final s'avisa del descart, però el canvi es rebutja: la fila
            // no queda en estat descartat.
            if (valor != SwipeToDismissBoxValue.Settled) {
                // Discard is reported before the refusal, while the gesture is still settling.
                onDescartaActual.value()
                // Refusing keeps the state from ever resting in a dismissed value. A reused row is
                // therefore never left swiped away.
                false
            } else {
                // Accepts returning to rest, so the snap-back is allowed.
                true
            }
        },
        positionalThreshold = { total -> total * LLINDAR_DE_LLISCAMENT },
    )
    // The threshold is a fraction of the row width. With 400 px it is 220 px.
    SwipeToDismissBox(
        state = estatDeLliscament,
        modifier = modifier,
        backgroundContent = {
            // Sols pintem el fons mentre hi ha una lliscada activa.
            val progres = estatDeLliscament.progress
            if (progres in 0.001f..0.999f) {
                // The delete background is inset to match the row margins and rounded like the
                // card, and is drawn only for progress strictly between rest and fully swiped.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp, vertical = 4.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.errorContainer)
                        .padding(horizontal = 24.dp),
                    contentAlignment = if (estatDeLliscament.dismissDirection ==
                        SwipeToDismissBoxValue.StartToEnd
                    ) {
                        // When swiping from start to end, the icon sits at the start side that is
                        // being uncovered.
                        Alignment.CenterStart
                    } else {
                        // Any other direction, including rest, puts the icon at the end. At rest
                        // the background is not drawn because of the progress check.
                        Alignment.CenterEnd
                    },
                ) {
                    // Decorative only, so it has no content description.
                    Icon(
                        imageVector = Icons.Outlined.Delete,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }
        },
    ) {
        // The caller's row is the draggable foreground.
        contingut()
    }
}

/** Proporció de la fila que cal superar al lliscament abans de descartar-la. */
private const val LLINDAR_DE_LLISCAMENT = 0.55f

/**
 * Una fila del llistat: icona, avatars, títol, extracte del tut i data relativa. Tocar-la
 * obre el tut, la denúncia o el perfil, segons el cas.
 */
@Composable
internal fun FilaNotificacio(
    notificacio: Notificacio,
    onObreTut: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    instancia: String,
    modifier: Modifier = Modifier,
) {
    // The status, when present, takes priority for the row click.
    val tut = notificacio.tut
    // Les denúncies s'obren al panell d'administració de la instància.
    val denuncia = notificacio.denuncia
    // A blank report id counts as none, so no admin URL is built with an empty id.
    val idDenuncia = denuncia?.id?.takeIf { it.isNotBlank() }
    // The link opener is remembered per row and used only for report links.
    val obridorEnllacos = recordaObridorDEnllacos()
    // Amb un sol compte, sense tut i sense agrupar, tocar la fila n'obre el perfil.
    val compteRemot = notificacio.comptes.singleOrNull()
    // A profile is the click target only for a single account, no status, and a quantity of
    // exactly 1. A grouped follow with quantitat 3 is not clickable as a whole.
    val idPerfil = compteRemot?.id
        .takeIf { tut == null && notificacio.quantitat == 1 }

    // Clipping before clickable keeps the ripple inside the rounded card.
    val base = modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 6.dp)
        .clip(RoundedCornerShape(20.dp))
    // The order decides the target when several apply: status first, then report, then profile,
    // else no click.
    val ambClick = when {
        tut != null -> base.clickable { onObreTut(tut) }
        idDenuncia != null -> base.clickable {
            // Builds the admin report URL on the account's own instance from the host and the
            // report id.
            obridorEnllacos("https://$instancia/admin/reports/$idDenuncia")
        }
        // Uses the id checked above, so the lambda captures a non-null string.
        idPerfil != null -> base.clickable { onObrePerfil(idPerfil) }
        else -> base
    }
    // The surface gets the same 20 dp shape as the clip, so the shadow and the ripple line up.
    Surface(
        modifier = ambClick,
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        shadowElevation = 2.dp,
    ) {
        // Layout is icon, then a weighted text column, then the relative date on the trailing
        // side.
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Icon and tint both depend only on the notification type.
            Icon(
                imageVector = iconaDe(notificacio.tipus),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = colorDe(notificacio.tipus),
            )
            // The weight lets the column take all width not used by the icon and the date.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // At most MOSTRA_DAVATARS avatars are shown. Extra accounts are counted only in
                // the title.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each avatar has its own click that opens that account's profile. Being
                    // nested, it takes the tap before the row's own click.
                    notificacio.comptes.take(MOSTRA_DAVATARS).forEach { compte ->
                        AsyncImage(
                            model = compte.avatar,
                            contentDescription = stringResource(
                                R.string.notificacions_obre_perfil,
                                compte.acct,
                            ),
                            modifier = Modifier
                                .size(28.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                                .clickable { onObrePerfil(compte.id) },
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                // See titolDe for how the agent and the pluralised action are combined.
                Text(
                    text = titolDe(notificacio),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // El comentari del denunciant, si n'hi ha.
                denuncia?.comment?.takeIf { it.isNotBlank() }?.let { comentari ->
                    Text(
                        text = stringResource(R.string.notificacio_denuncia_comentari, comentari),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The excerpt and quote card appear only for notifications that carry a status.
                if (tut != null) {
                    // A quote is used only when esVisible is true. Otherwise it is treated as
                    // absent both for the excerpt and for the card.
                    val citacio = tut.quote?.takeIf { it.esVisible }
                    // The HTML-to-text conversion is recomputed only when the content or the
                    // presence of a visible quote changes.
                    val extracte = remember(tut.content, citacio != null) {
                        textPla(htmlPerAMostrar(tut.content, citacio != null))
                    }
                    // The excerpt is skipped when stripping HTML leaves only whitespace, for
                    // example a status with just media.
                    if (extracte.isNotBlank()) {
                        Text(
                            text = extracte,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The quote card needs both a visible quote and its tutCitat. Tapping it opens
                    // the quoted status, not the notifying one.
                    citacio?.tutCitat?.let { citat ->
                        TutCitat(
                            cita = citacio,
                            onObrePerfil = onObrePerfil,
                            onObre = { onObreTut(citat) },
                        )
                    }
                }
            }
            // No date means no trailing text. LocalAra is supplied by ProveidorDAra around the
            // list.
            notificacio.data?.let { data ->
                Text(
                    text = tempsRelatiu(data, LocalAra.current),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Títol de la notificació: qui (i quants més) i l'acció, pluralitzada segons
 * [Notificacio.quantitat].
 */
@Composable
private fun titolDe(notificacio: Notificacio): String {
    // Only the first account names the agent. The rest are counted through quantitat.
    val primer = notificacio.comptes.firstOrNull()
    // With no accounts, the agent is the empty string.
    val qui = primer?.let { nomPerAMostrar(it) }.orEmpty()
    // Adds the others only when there is a name to attach them to. Quantitat 4 passes 3 as the
    // extra count, while quantitat 1 keeps the bare name.
    val agent = if (notificacio.quantitat > 1 && qui.isNotBlank()) {
        // Both the name and the remaining count are format arguments of the same string.
        stringResource(R.string.notificacions_i_mes, qui, notificacio.quantitat - 1)
    } else {
        qui
    }
    // Les denúncies descriuen el compte denunciat i el motiu.
    if (notificacio.tipus == TipusNotificacio.DENUNCIA) {
        // Reports with their details use the report description. A DENUNCIA without details falls
        // through to the generic string.
        notificacio.denuncia?.let { denuncia ->
            return ambQui(agent, accioDeDenuncia(denuncia))
        }
    }
    // Chooses the plural resource per type. DENUNCIA and ALTRE have none and map to null.
    val plural = when (notificacio.tipus) {
        TipusNotificacio.MENCIO -> R.plurals.notificacio_mencio
        TipusNotificacio.IMPULS -> R.plurals.notificacio_impuls
        TipusNotificacio.FAVORIT -> R.plurals.notificacio_favorit
        TipusNotificacio.SEGUIMENT -> R.plurals.notificacio_seguiment
        TipusNotificacio.PETICIO_SEGUIMENT -> R.plurals.notificacio_peticio_seguiment
        TipusNotificacio.ENQUESTA -> R.plurals.notificacio_enquesta
        TipusNotificacio.TUT -> R.plurals.notificacio_tut
        TipusNotificacio.ACTUALITZACIO -> R.plurals.notificacio_actualitzacio
        TipusNotificacio.CITA -> R.plurals.notificacio_cita
        TipusNotificacio.CITA_ACTUALITZADA -> R.plurals.notificacio_cita_actualitzada
        TipusNotificacio.REGISTRE -> R.plurals.notificacio_registre
        TipusNotificacio.DENUNCIA,
        TipusNotificacio.ALTRE,
        -> null
    }
    // pluralStringResource chooses the form by quantitat. A null resource gives the generic
    // notificacio_altre.
    val accio = plural?.let {
        pluralStringResource(it, notificacio.quantitat)
    } ?: stringResource(R.string.notificacio_altre)
    // With an empty agent, only the action is returned.
    return ambQui(agent, accio)
}

/** Àlies per a mostrar: el nom visible si en té, el `@usuari` en cas contrari. */
private fun nomPerAMostrar(compte: CompteRemot): String =
    compte.nomVisible?.takeIf { it.isNotBlank() } ?: "@${compte.acct}"

/** Enganxa l'agent davant l'acció; sense agent, només l'acció. */
private fun ambQui(qui: String, accio: String): String =
    if (qui.isBlank()) accio else "$qui $accio"

/**
 * Descripció de la denúncia: què s'ha denunciat de quin compte i, si se sap, per quin
 * motiu.
 */
@Composable
private fun accioDeDenuncia(denuncia: DenunciaDeNotificacio): String {
    // A missing target, or a name that is still blank, returns early with the no-target wording.
    val objectiu = denuncia.objectiu?.let { nomPerAMostrar(it) }?.takeIf { it.isNotBlank() }
        ?: return stringResource(R.string.notificacio_denuncia_sense_objectiu)
    // A positive count describes reported statuses of the target. Zero or less describes the
    // account itself.
    val denunciats = denuncia.quantitatDeTuts
    // The count is passed twice: once to choose the plural form and once as a format argument,
    // followed by the target name.
    val que = if (denunciats > 0) {
        pluralStringResource(
            R.plurals.notificacio_denuncia_tuts,
            denunciats,
            denunciats,
            objectiu,
        )
    } else {
        // Used when the report carries no statuses.
        stringResource(R.string.notificacio_denuncia_compte, objectiu)
    }
    // Only the three category literals produce a reason. Any other value, including null, leaves
    // it out.
    val motiu = when (denuncia.category) {
        "violation" -> stringResource(R.string.notificacio_denuncia_violacio)
        "spam" -> stringResource(R.string.notificacio_denuncia_brossa)
        "legal" -> stringResource(R.string.notificacio_denuncia_legal)
        else -> null
    }
    // With a reason, the description and the reason are combined in one formatted string.
    return if (motiu == null) que else stringResource(R.string.notificacio_denuncia_per, que, motiu)
}

/**
 * Composable because the custom quote icon is loaded through vectorResource. The when covers every
 * type without an else, so a new enum value fails compilation until it is mapped.
 */
@Composable
private fun iconaDe(tipus: TipusNotificacio): ImageVector = when (tipus) {
    TipusNotificacio.MENCIO -> Icons.AutoMirrored.Outlined.Reply
    TipusNotificacio.IMPULS -> Icons.Outlined.Repeat
    TipusNotificacio.FAVORIT -> Icons.Filled.Star
    TipusNotificacio.SEGUIMENT,
    TipusNotificacio.PETICIO_SEGUIMENT,
    -> Icons.Outlined.PersonAdd
    TipusNotificacio.ENQUESTA -> Icons.Outlined.HowToVote
    TipusNotificacio.CITA,
    TipusNotificacio.CITA_ACTUALITZADA,
    -> ImageVector.vectorResource(R.drawable.ic_cites)
    TipusNotificacio.DENUNCIA -> Icons.Outlined.Flag
    TipusNotificacio.TUT,
    TipusNotificacio.ACTUALITZACIO,
    TipusNotificacio.REGISTRE,
    TipusNotificacio.ALTRE,
    -> Icons.Outlined.Notifications
}

/**
 * Only favourites and boosts get accent colours. Every other type uses the muted variant colour.
 */
@Composable
private fun colorDe(tipus: TipusNotificacio): Color = when (tipus) {
    TipusNotificacio.FAVORIT -> MaterialTheme.colorScheme.tertiary
    TipusNotificacio.IMPULS -> MaterialTheme.colorScheme.primary
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}

/** HTML a text pla, per a l'extracte. */
private fun textPla(html: String): String =
    HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim()
