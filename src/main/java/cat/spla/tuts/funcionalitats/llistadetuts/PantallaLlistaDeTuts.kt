/*
 * Shows one account's list of posts from a single source. Each compte and font pair gets its own
 * Hilt view model. The model's estat flow picks between a spinner, an error with a retry button,
 * and Llista, which renders the posts and sends paging and card actions back to the model's
 * methods. A nullable compositor state, held here, places PantallaPublicar over the whole screen.
 * The back button and onTanca clear that state, which returns to the list. The list keeps its
 * scroll state while the editor is open because it stays composed underneath.
 */
package cat.spla.tuts.funcionalitats.llistadetuts

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.text.style.TextAlign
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
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Des de quin marge del final es demana la pàgina següent. */
private const val MARGE_DE_CARREGA = 5

/**
 * Llistat de tuts de tipus [font]. El viewModel s'escopa a la clau única de
 * compte/origen.
 */
@Composable
fun PantallaLlistaDeTuts(
    compte: Compte,
    font: FontDeTuts,
    onEnrere: () -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    /** Obre "Comptes" amb aquesta font. */
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clau única compte+font: cada compte/origen té el seu propi viewModel.
    val clauViewModel = "llistatuts:${compte.id}:$font"
    // The key makes a different compte or font get a separate instance, while recompositions with
    // the same pair reuse the existing one. The factory callback runs only when no instance is
    // stored under that key, so crea receives the compte and font of the first composition.
    val viewModel: ViewModelLlistaDeTuts =
        hiltViewModel<ViewModelLlistaDeTuts, ViewModelLlistaDeTuts.Fabrica>(
            key = clauViewModel,
        ) { fabrica ->
            fabrica.crea(compte, font)
        }
    // Collection pauses while the lifecycle is below STARTED. Each new emission recomposes the
    // when block below.
    val estat by viewModel.estat.collectAsStateWithLifecycle()
    // Compositor obert a sobre de la llista; null = tancat.
    var compositor by remember { mutableStateOf<Compositor?>(null) }
    // The handler is enabled only while the editor is open. When compositor is null, a back press
    // goes to outer handlers instead of being swallowed here.
    BackHandler(enabled = compositor != null) { compositor = null }

    // Capa de fons per al difuminat de la barra flotant.
    val layer = recordaCapaDeFons()
    // The outer Box lets the compositor Surface, declared after the Scaffold, draw above the
    // Scaffold and its floating bar, because later children of a Box draw on top.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                // Barra flotant arrodonida sobre el fons difuminat.
                Column {
                    // The status bar strip comes first in the Column, so the rounded bar starts
                    // below it. That is why windowInsets is set to zero on the app bar further
                    // down.
                    FranjaDeBarraDEstat()
                    // Modifier order matters here. clip runs before fonsDifuminat and background,
                    // so both are cut to the pill shape, and the border is drawn last around that
                    // same shape.
                    Box(
                        modifier =
                            Modifier
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(50))
                                .fonsDifuminat(layer)
                                .background(colorDeBarraFlotant())
                                .border(
                                    BorderStroke(
                                        width = 0.5.dp,
                                        color = MaterialTheme.colorScheme.outlineVariant,
                                    ),
                                    RoundedCornerShape(50),
                                ),
                    ) {
                        // The container is transparent so the blurred, tinted Box behind it shows
                        // through. The title resource comes from titolDe for the current font.
                        CenterAlignedTopAppBar(
                            title = { Text(stringResource(titolDe(font))) },
                            navigationIcon = {
                                IconButton(onClick = onEnrere) {
                                    Icon(
                                        Icons.AutoMirrored.Filled.ArrowBack,
                                        contentDescription = stringResource(R.string.enrere),
                                    )
                                }
                            },
                            actions = {
                                Spacer(Modifier.width(48.dp))
                            },
                            // La franja d'estat ja es pinta a sobre; la barra no hi
                            // afegeix marges.
                            expandedHeight = ALCADA_BARRA_FLOTANT,
                            windowInsets = WindowInsets(0),
                            colors =
                                TopAppBarDefaults.centerAlignedTopAppBarColors(
                                    containerColor = Color.Transparent,
                                ),
                        )
                    }
                }
            },
        ) { encoixinat ->
            Box(modifier = Modifier
                .fillMaxSize()
                // El contingut es grava a la capa de fons que difumina la barra.
                .gravaAlFons(layer)) {
                // estat is a delegated property, so it cannot be smart-cast. Copying it into
                // actual lets the Error and Mostrant branches read missatge and the list fields.
                when (val actual = estat) {
                    EstatLlistaDeTuts.Carregant -> {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    }

                    is EstatLlistaDeTuts.Error -> {
                        Column(
                            modifier = Modifier.align(Alignment.Center).padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Text(
                                text = actual.missatge,
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center,
                            )
                            // Referència estable al mètode del viewModel.
                            val onReintenta = remember(viewModel) { viewModel::carrega }
                            // Retry calls the same carrega method the model exposes for loading.
                            // The reference is remembered per viewModel, so Button does not see a
                            // new lambda on every recomposition.
                            Button(onClick = onReintenta) { Text(stringResource(R.string.recarrega)) }
                        }
                    }

                    is EstatLlistaDeTuts.Mostrant -> {
                        // Only the list branch is wrapped in ProveidorDAra. The spinner and error
                        // branches do not use it.
                        ProveidorDAra {
                            // The Scaffold padding is passed down as numbers instead of being
                            // applied as a modifier. That way the LazyColumn can use it as
                            // contentPadding and scroll beneath the floating bar.
                            Llista(
                                compte = compte,
                                mostrant = actual,
                                font = font,
                                // Referències estables als mètodes del viewModel.
                                onCarregaMes = remember(viewModel) { viewModel::carregaMes },
                                onFavorit = remember(viewModel) { viewModel::alternaFavorit },
                                onImpuls = remember(viewModel) { viewModel::alternaImpuls },
                                // "Respon" obre el compositor amb el contingut del tut.
                                onRespon = { tut ->
                                    compositor = Compositor.Resposta(tut.contingut)
                                },
                                onObreConversa = onObreConversa,
                                onObrePerfil = onObrePerfil,
                                onObreComptes = onObreComptes,
                                onObreHistoric = onObreHistoric,
                                onObreCites = onObreCites,
                                // Els botons de la targeta obren el compositor a sobre
                                // de la llista.
                                onObreCompositor = { c -> compositor = c },
                                farcitSuperior = encoixinat.calculateTopPadding(),
                                farcitInferior = encoixinat.calculateBottomPadding(),
                            )
                        }
                    }
                }
            }
        }

        // El compositor es mostra a pantalla completa sobre la llista.
        compositor?.let { c ->
            Surface(modifier = Modifier.fillMaxSize()) {
                // onTanca sets compositor to null, so the let block yields nothing on the next
                // recomposition and this Surface disappears.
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
 * Shows either the empty-source message or the scrolling list with its overlaid banners. Either
 * way, it watches the scroll position to decide when to ask for the next page.
 */
@Composable
private fun Llista(
    compte: Compte,
    mostrant: EstatLlistaDeTuts.Mostrant,
    font: FontDeTuts,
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
    // Created inside Llista, so the scroll position lasts only while the Mostrant branch stays
    // composed. Passing through Carregant or Error resets it to the top.
    val estatLlista = rememberLazyListState()

    // La nova pàgina es demana en arribar a prop del final de la llista carregada.
    val calCarregarMes by remember(mostrant.tuts.size) {
        // layoutInfo changes on every scroll frame. derivedStateOf notifies readers only when the
        // Boolean result flips, not on each frame. The remember key rebuilds the derivation when
        // the list size changes, so the threshold follows the new size.
        derivedStateOf {
            // Before anything is laid out there are no visible items, and the index falls back to
            // 0.
            val darreraVisible = estatLlista.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: with 20 posts the threshold is 15, so the flag turns true once index 15 is
            // the last one visible. With fewer than 5 posts the threshold is zero or negative, and
            // even the fallback index 0 satisfies it.
            darreraVisible >= mostrant.tuts.size - MARGE_DE_CARREGA
        }
    }
    // The size key restarts the effect after a page arrives even if the flag stayed true. For
    // example, if a short page leaves the end still in view, another request follows at once.
    LaunchedEffect(calCarregarMes, mostrant.tuts.size) {
        if (calCarregarMes) {
            onCarregaMes()
        }
    }

    // The paging effect above is declared before this branch, so it also runs for an empty list.
    // There the threshold is -5 and the flag is true.
    if (mostrant.tuts.isEmpty()) {
        // The empty message depends on the source through buidaDe.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(buidaDe(font)),
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else {
        // The Box stacks the banner Column over the LazyColumn. The banners float above the posts
        // and do not push them down.
        Box(modifier = Modifier.fillMaxSize()) {
            // Els avisos s'apilen a dalt, sota la barra.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                // El contingut passa per sota la barra flotant (farcitSuperior); l'últim
                // tut encara troba marge sota seu.
                state = estatLlista,
                contentPadding = PaddingValues(top = farcitSuperior, bottom = farcitInferior + 16.dp),
            ) {
                // Built inside the content lambda, so it is rebuilt whenever that lambda runs
                // again. Each row calls it with its LazyItemScope and index. Item keys are post
                // ids, so an id appearing twice in tuts would make LazyColumn throw.
                val contingut = ItemTutContent(
                    mostrant.tuts, onFavorit, onImpuls, onRespon, onObrePerfil, compte,
                    onObreComptes, onObreCompositor, onObreHistoric, onObreCites, onObreConversa,
                )
                // Clau per l'id del tut (estable), no per l'índex.
                items(
                    count = mostrant.tuts.size,
                    key = { i -> mostrant.tuts[i].id },
                ) { i ->
                    contingut(this, i)
                }
                // The footer spinner is added as one extra item only while carregantMes is true.
                // It therefore appears after the last post and scrolls with the list.
                if (mostrant.carregantMes) {
                    item(key = "carregant") {
                        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                        }
                    }
                }
            }

            // Offset by farcitSuperior so the banners start just below the floating bar. When both
            // are present, the transient error sits above the rate-limit notice.
            Column(
                modifier = Modifier.align(Alignment.TopCenter).padding(top = farcitSuperior),
            ) {
                // Error transitori i límit de peticions superat.
                mostrant.errorTransitori?.let { Avis(it) }
                // limitSuperat is an Instant. horaDe turns it into a short local time string,
                // which fills the placeholder in perfil_limit_superat.
                mostrant.limitSuperat?.let {
                    Avis(stringResource(R.string.perfil_limit_superat, horaDe(it)))
                }
            }
        }
    }
}

/** Hora local curta d'un instant. */
private fun horaDe(instant: java.time.Instant): String =
    DateTimeFormatter
        .ofLocalizedTime(FormatStyle.SHORT)
        .withZone(ZoneId.systemDefault())
        .format(instant)

/** Banderí d'avís a tota l'amplada. */
@Composable
private fun Avis(text: String) {
    // Both banner kinds share the error container colours and span the full width of the Column.
    Text(
        text = text,
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.errorContainer)
                .padding(8.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Used as an expression with no else branch, this when must cover every FontDeTuts case. Favorits
 * and Marcadors are compared by identity, and Cites is matched by type. Adding a new source fails
 * to compile until it gets a title here.
 */
private fun titolDe(font: FontDeTuts): Int =
    when (font) {
        FontDeTuts.Favorits -> R.string.mes_favorits
        FontDeTuts.Marcadors -> R.string.mes_marcadors
        is FontDeTuts.Cites -> R.string.cites_titol
    }

/**
 * Mirrors titolDe case for case, giving the empty-list text that Llista shows when tuts is empty.
 */
private fun buidaDe(font: FontDeTuts): Int =
    when (font) {
        FontDeTuts.Favorits -> R.string.favorits_buits
        FontDeTuts.Marcadors -> R.string.marcadors_buits
        is FontDeTuts.Cites -> R.string.cites_buides
    }
