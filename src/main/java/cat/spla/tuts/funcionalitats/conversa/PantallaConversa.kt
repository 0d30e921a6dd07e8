/*
 * Shows one conversation thread, loaded around the post idTut, for the given account. It builds a
 * conversation ViewModel and a post-actions ViewModel and collects their state. It then shows a
 * spinner, an error with retry, or the thread list. Fil lays the thread out as earlier posts, the
 * highlighted post with the app it was sent from, and then the replies, all in one lazy list. A
 * single nullable compositor state is set by the reply and compose callbacks. When it is set,
 * PantallaPublicar covers the whole screen, and both system Back and the editor's close action
 * clear it. The top bar floats over the list, and the same background layer is handed to the bar's
 * blur and to the content box.
 */
package cat.spla.tuts.funcionalitats.conversa

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Smartphone
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.publicar.PantallaPublicar
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.funcionalitats.timeline.ViewModelAccionsDeTut
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.gravaAlFons
import cat.spla.tuts.interficie.efectes.recordaCapaDeFons
import cat.spla.tuts.interficie.format.ProveidorDAra
import cat.spla.tuts.interficie.navegacio.recordaObridorDEnllacos
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.AplicacioDelTut
import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Mostra una conversa sencera a partir d'un tut que en forma part.
 */
@Composable
fun PantallaConversa(
    compte: Compte,
    idTut: String,
    onEnrere: () -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key holds both the account id and the post id, so another account or post gets its own
    // instance instead of one built with other factory arguments; the factory passes compte and
    // idTut to crea.
    val vm = hiltViewModel<ViewModelConversa, ViewModelConversa.Fabrica>(
        key = "conversa:${compte.id}:$idTut",
    ) { it.crea(compte, idTut) }
    // Collected with the lifecycle, so state changes are only gathered while the screen's
    // lifecycle is at least STARTED.
    val estat by vm.estat.collectAsStateWithLifecycle()
    // Null means no editor is open. Any non-null value turns on the BackHandler below and draws
    // the full-screen PantallaPublicar overlay.
    var compositor by remember { mutableStateOf<Compositor?>(null) }

    // Amb el compositor obert, el «Enrere» del sistema només el tanca.
    BackHandler(enabled = compositor != null) { compositor = null }

    // One layer object is shared: gravaAlFons on the content box and fonsDifuminat in the top bar
    // both receive it, which links what the bar blurs to the thread behind it.
    val layerDeFons = recordaCapaDeFons()
    // El botó de silenciar només surt si l'usuari ja participa en la conversa.
    val estatCarregat = estat as? EstatConversa.Mostrant
    // Remembered against the loaded state, so it is recomputed only when a new Mostrant object
    // arrives. It is true if any earlier post, the highlighted post or any reply was written by
    // compte.accountId; for example, a single reply by the user is enough. While loading or on
    // error it is false.
    val participa =
        remember(estatCarregat) {
            estatCarregat?.let { carregat ->
                (carregat.anteriors + carregat.tut + carregat.respostes).any {
                    it.contingut.account.id == compte.accountId
                }
            } ?: false
        }

    // Keyed only by account id, unlike the conversation ViewModel, so its key does not change with
    // idTut.
    val vmAccions = hiltViewModel<ViewModelAccionsDeTut, ViewModelAccionsDeTut.Fabrica>(
        key = "acciotut:${compte.id}",
    ) { it.crea(compte) }
    val estatAccions by vmAccions.estat.collectAsStateWithLifecycle()

    // The overlay is placed after the Scaffold in this Box, so it is drawn on top of both the bar
    // and the thread.
    Box(Modifier.fillMaxSize()) {
        // Barra flotant amb vidre difuminat: el fil passa per darrere la barra.
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                Column {
                    // The status-bar strip sits above the pill, so the pill starts below it.
                    FranjaDeBarraDEstat()
                    // The clip comes first so the blur and background fill stay inside the 50%
                    // rounded shape; the border is drawn with the same shape so it follows the
                    // clipped outline.
                    Box(
                        Modifier
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(50))
                            .fonsDifuminat(layerDeFons)
                            .background(colorDeBarraFlotant())
                            .border(
                                BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant),
                                RoundedCornerShape(50),
                            ),
                    ) {
                        // A transparent container lets the pill's blurred background show through.
                        // Zero window insets stop the app bar adding its own inset padding, and
                        // its height is fixed to ALCADA_BARRA_FLOTANT.
                        CenterAlignedTopAppBar(
                            title = { titolBarra() },
                            navigationIcon = {
                                IconButton(onClick = onEnrere) { iconaEnrere() }
                            },
                            actions = {
                                // Silenciar o deixar de silenciar la conversa sencera.
                                if (participa && estatCarregat != null) {
                                    // The action is busy when the highlighted post's content id is
                                    // in ocupats. While busy, the button is disabled and shows a
                                    // spinner, so the mute toggle can't be pressed again until it
                                    // finishes.
                                    val accionsEnCurs =
                                        estatAccions.ocupats
                                            .contains(estatCarregat.tut.contingut.id)
                                    // The muted flag picks all three of icon, label and tint:
                                    // muted shows VolumeOff, the "unmute" description and the
                                    // primary colour; not muted shows VolumeUp, the "mute"
                                    // description and onSurfaceVariant.
                                    val silenciada = estatCarregat.tut.contingut.muted
                                    // The toggle goes through the actions ViewModel with the
                                    // highlighted post, not through the conversation ViewModel.
                                    IconButton(
                                        onClick = {
                                            vmAccions.alternaSilenciDeConversa(estatCarregat.tut)
                                        },
                                        enabled = !accionsEnCurs,
                                    ) {
                                        if (accionsEnCurs) {
                                            CircularProgressIndicator(
                                                modifier = Modifier.size(18.dp),
                                                strokeWidth = 2.dp,
                                            )
                                        } else {
                                            Icon(
                                                imageVector =
                                                    if (silenciada) {
                                                        Icons.AutoMirrored.Outlined.VolumeOff
                                                    } else {
                                                        Icons.AutoMirrored.Outlined.VolumeUp
                                                    },
                                                contentDescription =
                                                    stringResource(
                                                        if (silenciada) {
                                                            R.string.tut_deixa_de_silenciar_conversa
                                                        } else {
                                                            R.string.tut_silencia_conversa
                                                        },
                                                    ),
                                                tint =
                                                    if (silenciada) {
                                                        MaterialTheme.colorScheme.primary
                                                    } else {
                                                        MaterialTheme.colorScheme.onSurfaceVariant
                                                    },
                                            )
                                        }
                                    }
                                }
                                IconButton(onClick = vm::carrega) { iconaRefresca() }
                            },
                            windowInsets = WindowInsets(0, 0, 0, 0),
                            colors =
                                TopAppBarDefaults.centerAlignedTopAppBarColors(
                                    containerColor = Color.Transparent,
                                ),
                            expandedHeight = ALCADA_BARRA_FLOTANT,
                        )
                    }
                }
            },
        ) { encoixinat ->
            Box(Modifier.fillMaxSize().gravaAlFons(layerDeFons)) {
                // Binding estat to e lets the compiler smart-cast it to Error or Mostrant in each
                // branch; the three branches are Carregant, Error and Mostrant.
                when (val e = estat) {
                    EstatConversa.Carregant ->
                        CircularProgressIndicator(Modifier.align(Alignment.Center))
                    is EstatConversa.Error ->
                        Column(
                            modifier = Modifier.align(Alignment.Center).padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The error message is centred above a retry button that calls the
                            // same vm::carrega as the refresh action in the bar.
                            Text(
                                text = e.missatge,
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center,
                            )
                            // Retrying reloads the whole conversation.
                            Button(onClick = vm::carrega) { textReintenta() }
                        }
                    is EstatConversa.Mostrant ->
                        ProveidorDAra {
                            // Favourite and boost go to the conversation ViewModel. A reply opens
                            // the editor with Compositor.Resposta for the post's content, and
                            // onObreCompositor can open any editor mode. The Scaffold's top and
                            // bottom padding is handed down instead of applied, so the list can
                            // scroll behind the floating bar.
                            Fil(
                                compte = compte,
                                estat = e,
                                onFavorit = vm::alternaFavorit,
                                onImpuls = vm::alternaImpuls,
                                onRespon = { compositor = Compositor.Resposta(it.contingut) },
                                onObreConversa = onObreConversa,
                                onObrePerfil = onObrePerfil,
                                onObreEtiqueta = onObreEtiqueta,
                                onObreComptes = onObreComptes,
                                onObreHistoric = onObreHistoric,
                                onObreCites = onObreCites,
                                onObreCompositor = { compositor = it },
                                farcitSuperior = encoixinat.calculateTopPadding(),
                                farcitInferior = encoixinat.calculateBottomPadding(),
                            )
                        }
                }
            }
        }
        // The editor is drawn only while compositor is non-null; onTanca sets it back to null,
        // which removes the overlay and turns off the BackHandler.
        compositor?.let { c ->
            Surface(Modifier.fillMaxSize()) {
                PantallaPublicar(
                    compte = compte,
                    onTanca = { compositor = null },
                    compositor = c,
                )
            }
        }
    }
}

/**
 * Builds the thread as one LazyColumn in a fixed order: the earlier posts, then the highlighted
 * post, then the replies. The highlighted post's index is therefore always anteriors.size.
 */
@Composable
private fun Fil(
    compte: Compte,
    estat: EstatConversa.Mostrant,
    onFavorit: (Status) -> Unit,
    onImpuls: (Status) -> Unit,
    onRespon: (Status) -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
    farcitSuperior: Dp,
    farcitInferior: Dp,
) {
    // The scroll state is remembered here, so the first-time jump below and the user's scrolling
    // act on the same list.
    val estatDeLLista = rememberLazyListState()
    // El tut destacat només se situa a dalt la primera vegada,
    // no a cada actualització.
    var jaSituat by remember { mutableStateOf(false) }
    // The effect restarts when the highlighted id or the number of earlier posts changes. On the
    // first run that has earlier posts, it jumps to index anteriors.size; with 3 ancestors that is
    // index 3, the highlighted post. jaSituat is set to true even when nothing was scrolled, so if
    // the first load has no ancestors, later ones arriving never move the list.
    LaunchedEffect(estat.tut.id, estat.anteriors.size) {
        if (!jaSituat && estat.anteriors.isNotEmpty()) {
            // requestScrollToItem does not suspend; the jump is applied at the list's next
            // measure.
            estatDeLLista.requestScrollToItem(estat.anteriors.size)
        }
        jaSituat = true
    }
    Box(Modifier.fillMaxSize()) {
        // El farciment surt del Scaffold; a baix s'hi suma aire extra.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = estatDeLLista,
            contentPadding =
                PaddingValues(
                    top = farcitSuperior,
                    bottom = farcitInferior + 120.dp,
                ),
        ) {
            // Each section prefixes its keys with abans, destacat or despres. Lazy lists reject
            // duplicate keys, and the prefix keeps keys unique even if the same id appears in two
            // sections.
            items(estat.anteriors, key = { "abans:${it.id}" }) { anterior ->
                CellaTut(
                    tut = anterior,
                    onFavorit = { onFavorit(anterior) },
                    onImpuls = { onImpuls(anterior) },
                    onRespon = { onRespon(anterior) },
                    onObrePerfil = onObrePerfil,
                    onObreEtiqueta = onObreEtiqueta,
                    compte = compte,
                    onObreComptes = onObreComptes,
                    onObreCompositor = onObreCompositor,
                    onObreHistoric = onObreHistoric,
                    onObreCites = onObreCites,
                    onObreConversa = onObreConversa,
                )
            }
            // The highlighted post is keyed by its id. It is drawn with destacat = true and has
            // the sending app's line under it.
            item(key = "destacat:${estat.tut.id}") {
                Column {
                    CellaTut(
                        tut = estat.tut,
                        onFavorit = { onFavorit(estat.tut) },
                        onImpuls = { onImpuls(estat.tut) },
                        onRespon = { onRespon(estat.tut) },
                        onObrePerfil = onObrePerfil,
                        onObreEtiqueta = onObreEtiqueta,
                        compte = compte,
                        onObreComptes = onObreComptes,
                        onObreCompositor = onObreCompositor,
                        onObreHistoric = onObreHistoric,
                        onObreCites = onObreCites,
                        onObreConversa = onObreConversa,
                        destacat = true,
                    )
                    // Des d'on s'ha enviat el tut destacat; a la resta del fil no es mostra.
                    OrigenDelTut(estat.tut.contingut.application)
                }
            }
            // Replies follow the highlighted post in the order of estat.respostes.
            items(estat.respostes, key = { "despres:${it.id}" }) { resposta ->
                CellaTut(
                    tut = resposta,
                    onFavorit = { onFavorit(resposta) },
                    onImpuls = { onImpuls(resposta) },
                    onRespon = { onRespon(resposta) },
                    onObrePerfil = onObrePerfil,
                    onObreEtiqueta = onObreEtiqueta,
                    compte = compte,
                    onObreComptes = onObreComptes,
                    onObreCompositor = onObreCompositor,
                    onObreHistoric = onObreHistoric,
                    onObreCites = onObreCites,
                    onObreConversa = onObreConversa,
                )
            }
        }
        // The transient error is drawn over the top of the list without replacing it. The top
        // padding is applied before the background, so the coloured band starts below the bar area
        // rather than under it.
        estat.errorTransitori?.let { missatge ->
            // Just sota la barra superior.
            Text(
                text = missatge,
                modifier =
                    Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .padding(top = farcitSuperior)
                        .background(MaterialTheme.colorScheme.errorContainer)
                        .padding(8.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Des de quina aplicació es va enviar el tut: una línia discreta sota del tut
 * destacat de la conversa. Si l'aplicació va deixar una web, el nom és un
 * enllaç.
 */
@Composable
private fun OrigenDelTut(aplicacio: AplicacioDelTut?) {
    // The name is trimmed. A missing app, a missing name or a blank name all give an empty string,
    // and then nothing is drawn.
    val nom = aplicacio?.name?.trim().orEmpty()
    if (nom.isEmpty()) return
    // A blank website counts as none, so the row is only clickable when there is a usable address.
    val web = aplicacio?.website?.takeIf { it.isNotBlank() }
    val obreEnllac = recordaObridorDEnllacos()
    // The order of modifiers matters: the outer padding lies outside the clickable area, the clip
    // rounds the click ripple, and the inner padding lies inside the touch target.
    Row(
        modifier =
            Modifier
                .padding(start = 26.dp, end = 16.dp, bottom = 6.dp)
                .clip(RoundedCornerShape(6.dp))
                .let { m -> web?.let { m.clickable { obreEnllac(it) } } ?: m }
                .padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative and has no content description; the text carries the meaning for
        // accessibility.
        Icon(
            imageVector = Icons.Outlined.Smartphone,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The name is formatted into the tut_origen string and kept to one line, ending with an
        // ellipsis if it is too long.
        Text(
            text = stringResource(R.string.tut_origen, nom),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Wraps the bar title's string resource so it can be passed as the title slot.
 */
@Composable
private fun titolBarra() {
    Text(stringResource(R.string.conversa_titol))
}

/**
 * The back arrow is auto-mirrored, so it points the right way in right-to-left layouts.
 */
@Composable
private fun iconaEnrere() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.conversa_enrere))
}

/**
 * The refresh icon reuses the timeline's refresh description.
 */
@Composable
private fun iconaRefresca() {
    Icon(Icons.Outlined.Refresh, contentDescription = stringResource(R.string.timeline_refresca))
}

/**
 * Label for the retry button on the error state.
 */
@Composable
private fun textReintenta() {
    Text(stringResource(R.string.accio_reintenta))
}
