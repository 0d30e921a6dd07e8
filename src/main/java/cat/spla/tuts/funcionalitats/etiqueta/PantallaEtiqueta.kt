/*
 * Shows the timeline for one hashtag or one saved list, built from a Hilt view model that is keyed
 * by account and source. Its `estat` flow drives a three-way branch: a spinner while loading, an
 * error message with a retry button, or the scrolling list. The same `capaDeFons` is passed to the
 * content box and to the floating top bar, so the pill-shaped bar blurs whatever scrolls beneath
 * it. A local `compositor` value opens a full-screen `PantallaPublicar` over everything else, and
 * both back and `onTanca` clear it. `Llista` asks the view model for another page when the last
 * visible row comes within `MARGE_DE_CARREGA` of the end.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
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
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.gravaAlFons
import cat.spla.tuts.interficie.efectes.recordaCapaDeFons
import cat.spla.tuts.interficie.format.ProveidorDAra
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Quan el darrer element visible és a menys d'aquesta distància del final, se'n demanen més. */
private const val MARGE_DE_CARREGA = 5

/**
 * La timeline d'una etiqueta o d'una [llista][FontDEtiqueta.Llista], amb el botó de seguir a la
 * barra superior quan es tracta d'una etiqueta.
 */
@Composable
fun PantallaEtiqueta(
    compte: Compte,
    font: FontDEtiqueta,
    onEnrere: () -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // La clau distingeix etiquetes de llistes i inclou el compte, perquè no comparteixin viewmodel.
    val clau =
        when (font) {
            is FontDEtiqueta.Nom -> "etiqueta:" + compte.id + ":" + font.nom
            is FontDEtiqueta.Llista -> "llistaetiquetes:" + compte.id + ":" + font.id
        }
    // Hilt runs the factory callback only when no view model exists yet for `clau`, and it passes
    // `compte` and `font` to `crea`; because the key holds the account id and the source, changing
    // either gives a new instance instead of reusing one built for other data.
    val viewModel =
        hiltViewModel<ViewModelEtiqueta, ViewModelEtiqueta.Fabrica>(key = clau) {
            it.crea(compte, font)
        }
    // Collection runs only while the lifecycle is at least STARTED, and each new state recomposes
    // the screen.
    val estat by viewModel.estat.collectAsStateWithLifecycle()

    // This is plain `remember` state, not view model state, so an open composer is lost on a
    // configuration change.
    var compositor by remember { mutableStateOf<Compositor?>(null) }
    // Enabled only while the composer is open, so back closes the composer first; otherwise back
    // goes to the outer handler and on to `onEnrere` navigation.
    BackHandler(enabled = compositor != null) { compositor = null }

    // One layer object shared by `gravaAlFons` on the content and `fonsDifuminat` on the bar; both
    // must receive the same instance.
    val capaDeFons = recordaCapaDeFons()

    // The outer Box lets the composer, added later at the bottom of this Box, be drawn after the
    // Scaffold and cover it.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                // La franja d'estat queda fora del fons difuminat.
                Column {
                    FranjaDeBarraDEstat()
                    // The clip with 50 percent corners makes the pill, and it comes before the
                    // blur and background so both are cut to that shape; the border repeats the
                    // shape so its outline matches the clip.
                    Box(
                        modifier =
                            Modifier
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                .fillMaxWidth()
                                .clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
                                .fonsDifuminat(capaDeFons)
                                .background(colorDeBarraFlotant())
                                .border(
                                    BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant),
                                    androidx.compose.foundation.shape.RoundedCornerShape(50),
                                ),
                    ) {
                        // The container is transparent so the blurred pill shows through, and
                        // insets are zero because the status bar strip above already takes that
                        // space. The title falls back to `titolProvisional` until a `Mostrant`
                        // state supplies one.
                        TopAppBar(
                            title = {
                                val mostrant = estat as? EstatEtiqueta.Mostrant
                                val titol = mostrant?.titol ?: titolProvisional(font)
                                Text(
                                    text = titol,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            },
                            navigationIcon = {
                                IconButton(onClick = onEnrere) {
                                    // The content description is a fixed string, not a string
                                    // resource.
                                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Enrere")
                                }
                            },
                            actions = { BotoDeSeguiment(estat, viewModel::alternaSeguiment) },
                            colors =
                                androidx.compose.material3.TopAppBarDefaults.topAppBarColors(
                                    containerColor = Color.Transparent,
                                ),
                            windowInsets = WindowInsets(0),
                            expandedHeight = ALCADA_BARRA_FLOTANT,
                        )
                    }
                }
            },
        ) { padding ->
            // El fons pinta a tota la pantalla; el `padding` el rep únicament el contingut.
            Box(modifier = Modifier.fillMaxSize().gravaAlFons(capaDeFons)) {
                // Binding to `e` allows smart casts, which a delegated `by` property does not
                // allow.
                when (val e = estat) {
                    EstatEtiqueta.Carregant -> {
                        CircularProgressIndicator(Modifier.align(Alignment.Center))
                    }

                    is EstatEtiqueta.Error -> {
                        Column(
                            modifier = Modifier.align(Alignment.Center).padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                e.missatge,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // Retry calls `carrega` again; the screen shows whatever state the
                            // view model emits next.
                            Button(onClick = { viewModel.carrega() }) { Text("Torna-ho a provar") }
                        }
                    }

                    is EstatEtiqueta.Mostrant -> {
                        ProveidorDAra {
                            // The Scaffold's top and bottom padding go in as list content padding,
                            // so rows can scroll beneath the translucent bar. Replying wraps the
                            // status's `contingut` in `Compositor.Resposta` and opens the overlay.
                            Llista(
                                compte = compte,
                                estat = e,
                                onCarregaMes = viewModel::carregaMes,
                                onFavorit = viewModel::alternaFavorit,
                                onImpuls = viewModel::alternaImpuls,
                                onRespon = { publicacio ->
                                    compositor = Compositor.Resposta(publicacio.contingut)
                                },
                                onObreConversa = onObreConversa,
                                onObrePerfil = onObrePerfil,
                                onObreComptes = onObreComptes,
                                onObreHistoric = onObreHistoric,
                                onObreCites = onObreCites,
                                onObreCompositor = { compositor = it },
                                farcitSuperior = padding.calculateTopPadding(),
                                farcitInferior = padding.calculateBottomPadding(),
                            )
                        }
                    }
                }
            }
        }

        // The Surface fills the screen and paints its own background, so the timeline is hidden
        // while composing; `onTanca` sets `compositor` back to null, which removes the overlay.
        compositor?.let { c ->
            Surface(modifier = Modifier.fillMaxSize()) {
                PantallaPublicar(
                    compte = compte,
                    onTanca = { compositor = null },
                    compositor = c,
                )
            }
        }
    }
}

/** El títol mentre no n'hi ha cap de carregat: el nom de l'etiqueta amb coixinet, o res per a una llista. */
private fun titolProvisional(font: FontDEtiqueta): String =
    when (font) {
        is FontDEtiqueta.Nom -> "#${font.nom}"
        is FontDEtiqueta.Llista -> ""
    }

/**
 * Només es mostra per a etiquetes, no per a llistes, i quan ja se sap si la segueixes.
 */
@Composable
private fun BotoDeSeguiment(
    estat: EstatEtiqueta,
    onClick: () -> Unit,
) {
    // The button has three early exits: no loaded state, a list source, or an unknown `seguint`
    // (null). In each case nothing is drawn.
    if (estat !is EstatEtiqueta.Mostrant) return
    if (estat.esLlista) return
    val seguint = estat.seguint ?: return
    // Disabled while a follow change is in flight, so repeated taps cannot send overlapping
    // toggles; an 18 dp spinner replaces the label meanwhile.
    TextButton(onClick = onClick, enabled = !estat.canviantSeguiment) {
        if (estat.canviantSeguiment) {
            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
        } else {
            // The label shows the action to take: unfollow when `seguint` is true, follow when it
            // is false.
            Text(
                stringResource(
                    if (seguint) R.string.perfil_deixa_de_seguir else R.string.perfil_segueix,
                ),
                maxLines = 1,
            )
        }
    }
}

/**
 * Renders the loaded statuses with paging, an empty message, a bottom loading row and warning
 * banners. Every action is forwarded to the callbacks from the caller.
 */
@Composable
private fun Llista(
    compte: Compte,
    estat: EstatEtiqueta.Mostrant,
    onCarregaMes: () -> Unit,
    onFavorit: (Status) -> Unit,
    onImpuls: (Status) -> Unit,
    onRespon: (Status) -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
    farcitSuperior: Dp,
    farcitInferior: Dp,
) {
    val estatLlista = rememberLazyListState()
    val total = estat.tuts.size

    // `remember(total)` rebuilds the derived state when the item count changes. `derivedStateOf`
    // notifies only when the boolean flips, not on every scroll frame. With 20 items the threshold
    // is 15, so the value turns true once row index 15 is visible. With no items, `darrer` is 0
    // and 0 >= -5, so the value is true.
    val calCarregarMes by remember(total) {
        derivedStateOf {
            val darrer = estatLlista.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            darrer >= total - MARGE_DE_CARREGA
        }
    }
    // Keyed on `total` as well, so after a page arrives the effect runs again and requests more if
    // the end is still near. While the flag stays true and the count is unchanged, it does not
    // repeat the call.
    LaunchedEffect(calCarregarMes, total) {
        if (calCarregarMes) onCarregaMes()
    }

    // The empty message returns before the LazyColumn is built, but the paging effect above is
    // still in place.
    if (estat.tuts.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                stringResource(R.string.etiqueta_buida),
                modifier = Modifier.padding(24.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        return
    }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = estatLlista,
            contentPadding = PaddingValues(top = farcitSuperior, bottom = farcitInferior + 16.dp),
        ) {
            // Rows are keyed by status id so they keep their state across pages. LazyColumn
            // rejects duplicate keys, so ids must be unique within `tuts`. `LlistaItemsContent`
            // returns a function that is called with this item scope and the index.
            items(estat.tuts.size, key = { estat.tuts[it].id }) { i ->
                LlistaItemsContent(
                    items = estat.tuts,
                    compte = compte,
                    onFavorit = onFavorit,
                    onImpuls = onImpuls,
                    onRespon = onRespon,
                    onObreConversa = onObreConversa,
                    onObrePerfil = onObrePerfil,
                    onObreComptes = onObreComptes,
                    onObreHistoric = onObreHistoric,
                    onObreCites = onObreCites,
                    onObreCompositor = onObreCompositor,
                )(this, i)
            }
            // Indicador al final de la llista mentre se'n carreguen més.
            if (estat.carregantMes) {
                // A fixed key keeps this trailing row separate from the id-keyed status rows.
                item(key = "carregant") {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
        }

        // Avisos damunt de la llista, just per sota de la barra superior.
        Column(
            modifier = Modifier.align(Alignment.TopCenter).padding(top = farcitSuperior),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each banner is shown only when its value is non-null, and both can stack in this
            // column. The top padding puts them just under the bar instead of behind it.
            estat.errorTransitori?.let { Avis(it) }
            // The rate-limit instant is turned into a local clock time before it is put into the
            // message.
            estat.limitSuperat?.let { instant ->
                Avis(stringResource(R.string.perfil_limit_superat, horaDe(instant)))
            }
        }
    }
}

/** Un avís breu a sobre de la llista; no treu la llista de davant dels ulls. */
@Composable
private fun Avis(missatge: String) {
    // Full width on the error container colour, so the banner reads as a strip across the list.
    Text(
        text = missatge,
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.errorContainer)
                .padding(8.dp),
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onErrorContainer,
        textAlign = TextAlign.Center,
    )
}

/** L'hora de l'instant en format curt, a la zona horària del sistema. */
private fun horaDe(instant: Instant): String {
    // The zone is required because an `Instant` has no date or time fields of its own; formatting
    // it without a zone throws. SHORT gives hours and minutes in the device locale.
    val formateig =
        DateTimeFormatter
            .ofLocalizedTime(FormatStyle.SHORT)
            .withZone(ZoneId.systemDefault())
    return formateig.format(instant)
}
