/*
 * Shows one account's timeline in a floating top bar with a Home/Local/Federated selector, an
 * account menu and a refresh action, plus a compose button that appears only on the Home timeline.
 * The chosen type is saved per account id and picks a view model keyed by account and type; its
 * state stream selects a spinner, an error with a retry, or the list. The list owns the scroll
 * state and reports to the view model through callbacks. It restores and then saves the reading
 * position, feeds pending tuts in one by one while at the top, marks new tuts as seen, asks for
 * more near the end, and scrolls to the top on each external request.
 */
package cat.spla.tuts.funcionalitats.timeline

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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.arrel.MenuComptes
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.MIDA_BOTO_FLOTANT
import cat.spla.tuts.interficie.SEPARACIO_FLOTANTS
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.gravaAlFons
import cat.spla.tuts.interficie.format.ProveidorDAra
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.dades.TipusTimeline
import cat.spla.tuts.sistema.xarxa.models.Status
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Milliseconds waited before each pending tut is moved into the list while the user is at the top.
 */
private const val RETARD_ENTRE_PENDENTS = 220L

/**
 * How many tuts before the end loading more starts: with 40 tuts, the next page is requested once
 * the last visible index reaches 35.
 */
private const val MARGE_DE_CARREGA = 5

/** Alçada comuna del menú de comptes i del selector de timeline. */
internal val ALCADA_CONTROLS = 40.dp

/**
 * Extra bottom padding added to the list on the Home timeline so the last tut can scroll clear of
 * the compose button.
 */
private val ESPAI_DEL_BOTO = 88.dp

/**
 * La timeline del compte: el selector Inici/Local/Federada, el menú de comptes
 * i el botó que obre el compositor, que només apareix a la d'inici.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaTimeline(
    compte: Compte,
    capa: GraphicsLayer,
    farcitInferior: Dp,
    onAfegeixCompte: () -> Unit,
    onObreConfiguracio: () -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    peticionsAnarAmunt: Int = 0,
    modifier: Modifier = Modifier,
) {
    // Se'n va amb el compte: a un altre tornen Inici.
    var tipus by rememberSaveable(compte.id) { mutableStateOf(TipusTimeline.CASA) }

    // The key joins account id and type key, so each account and timeline combination gets its own
    // view model instance, built by the factory with that account and type; switching the selector
    // swaps instances rather than reloading one.
    val timeline: ViewModelTimeline =
        hiltViewModel(
            key = "timeline:${compte.id}:${tipus.clau}",
            creationCallback = { fabrica: ViewModelTimeline.Fabrica -> fabrica.crea(compte, tipus) },
        )
    // Collected with lifecycle awareness, so updates stop while the screen is below the started
    // state.
    val estat by timeline.estat.collectAsStateWithLifecycle()

    // En tornar a la pantalla, es posa al dia.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { timeline.posaAlDia(true) }

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                Column {
                    FranjaDeBarraDEstat()
                    // Barra flotant arrodonida, amb el fons difuminat de la capa.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(50))
                            .fonsDifuminat(capa)
                            .background(colorDeBarraFlotant())
                            .border(BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant), RoundedCornerShape(50)),
                    ) {
                        // The bar draws no window insets of its own because the status bar strip
                        // above it already takes that space; the refresh action calls the same
                        // carrega as the error retry button.
                        CenterAlignedTopAppBar(
                            title = {
                                SelectorDeTimeline(
                                    actual = tipus,
                                    onCanvia = { tipus = it },
                                )
                            },
                            navigationIcon = {
                                MenuComptes(compte, onAfegeixCompte, onObreConfiguracio, mida = ALCADA_CONTROLS)
                            },
                            actions = {
                                IconButton(onClick = timeline::carrega) {
                                    Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.timeline_refresca))
                                }
                            },
                            expandedHeight = ALCADA_BARRA_FLOTANT,
                            windowInsets = WindowInsets(0),
                            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.Transparent),
                        )
                    }
                }
            },
            floatingActionButton = {
                // El botó de publicar només surt a la d'inici.
                if (tipus == TipusTimeline.CASA) {
                    // The bottom padding lifts the button above the caller's bottom padding plus
                    // one floating button size and the gap between floating controls.
                    FloatingActionButton(
                        onClick = { onObreCompositor(Compositor.TutNou) },
                        modifier = Modifier.padding(bottom = farcitInferior + MIDA_BOTO_FLOTANT + SEPARACIO_FLOTANTS),
                        shape = CircleShape,
                    ) {
                        Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.timeline_tut_nou))
                    }
                }
            },
        ) { encoixinat ->
            // El farcit superior del Scaffold es passa a la llista perquè els
            // tuts comencin sota la barra.
            Box(modifier = Modifier.fillMaxSize().gravaAlFons(capa)) {
                // Each view model state chooses what fills the content area: a centred spinner,
                // the error message with a retry, or the list.
                when (val t = estat) {
                    EstatTimeline.Carregant -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    is EstatTimeline.Error ->
                        Column(
                            modifier = Modifier.align(Alignment.Center).padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(t.missatge, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                            Button(onClick = timeline::carrega) {
                                Text(stringResource(R.string.timeline_reintenta))
                            }
                        }
                    is EstatTimeline.Mostrant ->
                        ProveidorDAra {
                            // Keying on account and type discards the list's remembered state when
                            // either changes. That state is the scroll state, the handled request
                            // counter and the restored reading position, so each timeline starts
                            // from its own saved position.
                            key(compte.id, tipus) {
                                Llista(
                                    compte = compte,
                                    estat = t,
                                    onCarregaMes = timeline::carregaMes,
                                    onDescartaError = timeline::descartaErrorTransitori,
                                    onFavorit = timeline::favorit,
                                    onImpuls = timeline::impulsa,
                                    onMostraPendents = timeline::mostraPendents,
                                    onDesencuaUnPendent = timeline::desencuaUnPendent,
                                    onNousVistos = timeline::marcaNousComAVistos,
                                    onTutVist = timeline::apuntaTutVist,
                                    onPosicioDeLectura = timeline::posicioDeLectura,
                                    onRespon = { onObreCompositor(Compositor.Resposta(it.contingut)) },
                                    onObreConversa = { onObreConversa(it.contingut) },
                                    onObrePerfil = onObrePerfil,
                                    onObreEtiqueta = onObreEtiqueta,
                                    onObreComptes = onObreComptes,
                                    onObreCompositor = onObreCompositor,
                                    onObreHistoric = onObreHistoric,
                                    onObreCites = onObreCites,
                                    peticionsAnarAmunt = peticionsAnarAmunt,
                                    farcitSuperior = encoixinat.calculateTopPadding(),
                                    // A la d'inici es deixa lloc per al botó de publicar.
                                    farcitInferior = farcitInferior + if (tipus == TipusTimeline.CASA) ESPAI_DEL_BOTO else 0.dp,
                                )
                            }
                        }
                }
            }
        }
    }
}

/**
 * A segmented row with one button per TipusTimeline entry in declaration order; selection is
 * driven by actual, and a tap only reports the chosen type through onCanvia, leaving the state to
 * the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SelectorDeTimeline(
    actual: TipusTimeline,
    onCanvia: (TipusTimeline) -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(50),
        color = Color.Transparent,
        border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        SingleChoiceSegmentedButtonRow(modifier = Modifier.height(ALCADA_CONTROLS), space = 0.dp) {
            TipusTimeline.entries.forEachIndexed { _, tipusItem ->
                SegmentedButton(
                    selected = tipusItem == actual,
                    onClick = { onCanvia(tipusItem) },
                    shape = RoundedCornerShape(50),
                    border = BorderStroke(0.dp, Color.Transparent),
                    icon = {},
                    label = { Text(text = nomDe(tipusItem), maxLines = 1, style = MaterialTheme.typography.labelMedium) },
                )
            }
        }
    }
}

/**
 * The when is an expression over the enum, so it must be exhaustive: a new TipusTimeline entry
 * will not compile until it gets a label here.
 */
@Composable
private fun nomDe(tipus: TipusTimeline): String = stringResource(
    when (tipus) {
        TipusTimeline.CASA -> R.string.timeline_inici
        TipusTimeline.LOCAL -> R.string.timeline_local
        TipusTimeline.FEDERADA -> R.string.timeline_federada
    },
)

/**
 * Owns the LazyListState and ties scrolling to the view model callbacks. Restoring the reading
 * position comes before saving it, pending tuts are dequeued only at the top, and paging is
 * requested near the end.
 */
@Composable
private fun Llista(
    compte: Compte,
    estat: EstatTimeline.Mostrant,
    onCarregaMes: () -> Unit,
    onDescartaError: () -> Unit,
    onFavorit: (Status) -> Unit,
    onImpuls: (Status) -> Unit,
    onMostraPendents: () -> Unit,
    onDesencuaUnPendent: () -> Unit,
    onNousVistos: () -> Unit,
    onTutVist: (PosicioDeLectura) -> Unit,
    onPosicioDeLectura: () -> PosicioDeLectura?,
    onRespon: (Status) -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    peticionsAnarAmunt: Int,
    farcitSuperior: Dp,
    farcitInferior: Dp,
) {
    val estatLlista = rememberLazyListState()

    // Cada petició nova d'anar amunt fa pujar la llista i mostra els pendents.
    val peticioAtesa = remember { mutableIntStateOf(peticionsAnarAmunt) }
    // The counter starts at the value present on first composition, so entering the screen does
    // not scroll; only a later change, say from 3 to 4, scrolls up and shows the pending tuts.
    LaunchedEffect(peticionsAnarAmunt) {
        if (peticionsAnarAmunt != peticioAtesa.intValue) {
            peticioAtesa.intValue = peticionsAnarAmunt
            estatLlista.animateScrollToItem(0)
            // Requesting item 0 again pins the next remeasure to the top, so tuts inserted above
            // by onMostraPendents appear at the top instead of the list following the old first
            // item's key.
            estatLlista.requestScrollToItem(0)
            onMostraPendents()
        }
    }

    // Restaura la posició de lectura desada.
    val lectura = remember { onPosicioDeLectura() }
    val posicioAplicada = remember { mutableStateOf(false) }
    // Runs once. If the saved tut id is not in the list, indexOfFirst gives -1 and no scroll
    // happens. The flag is set either way, so saving starts only after the restore attempt and the
    // initial top position cannot overwrite the saved one.
    LaunchedEffect(Unit) {
        if (lectura != null) {
            val index = estat.tuts.indexOfFirst { it.id == lectura.idTut }
            if (index >= 0) estatLlista.requestScrollToItem(index, lectura.desplacament)
        }
        posicioAplicada.value = true
    }

    // Un cop restaurada, es desa el primer tut visible a mesura que es llegeix.
    LaunchedEffect(posicioAplicada.value) {
        if (!posicioAplicada.value) return@LaunchedEffect
        // Keys that are not Strings give null and are filtered out. The offset is negated because
        // a partly hidden first item reports a negative offset: one shifted 120 px up is saved as
        // 120, the form requestScrollToItem takes back. Repeated equal positions are not reported.
        snapshotFlow {
            estatLlista.layoutInfo.visibleItemsInfo.firstOrNull()?.let { info ->
                (info.key as? String)?.let { PosicioDeLectura(it, -info.offset) }
            }
        }
            .filterNotNull()
            .distinctUntilChanged()
            .collect { onTutVist(it) }
    }

    // Scope for the button's scroll, which must suspend outside composition.
    val ambit = rememberCoroutineScope()

    // True only when the first item is at index 0 with zero offset; derivedStateOf makes readers
    // react to changes of this boolean and not to every scroll pixel.
    val alCapdamunt by remember { derivedStateOf { estatLlista.firstVisibleItemIndex == 0 && estatLlista.firstVisibleItemScrollOffset == 0 } }

    // Al capdamunt, els pendents entren d'un en un amb un petit retard.
    LaunchedEffect(
        alCapdamunt, estat.pendents.size, estat.posantAlDia,
    ) {
        // Removing a pending tut changes pendents.size, which relaunches this effect, so tuts
        // arrive one per delay until none remain. Scrolling away or a refresh starting cancels the
        // waiting delay.
        if (alCapdamunt && estat.pendents.isNotEmpty() && !estat.posantAlDia) {
            delay(RETARD_ENTRE_PENDENTS)
            // Pins the top before the insertion so the dequeued tut shows above instead of the
            // list staying on the previous first item.
            estatLlista.requestScrollToItem(0)
            onDesencuaUnPendent()
        }
    }

    // Al capdamunt, els tuts nous es donen per vistos.
    LaunchedEffect(alCapdamunt, estat.nousSenseVeure) {
        // Runs again when the unseen count grows while at the top, so newly arrived tuts are
        // cleared at once.
        if (alCapdamunt && estat.nousSenseVeure > 0) onNousVistos()
    }

    val nombreTuts = estat.tuts.size
    // Re-created when the tut count changes so the threshold follows it. With an empty list
    // nothing is visible, the index falls back to 0 and 0 >= -5, so more is requested.
    val carregaMes by remember(nombreTuts) {
        derivedStateOf {
            (estatLlista.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= nombreTuts - MARGE_DE_CARREGA
        }
    }
    // Keyed on the count as well, so if the list is still near the end after a page arrives,
    // another page is requested even though carregaMes stayed true.
    LaunchedEffect(carregaMes, nombreTuts) { if (carregaMes) onCarregaMes() }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = estatLlista,
            contentPadding = PaddingValues(top = farcitSuperior, bottom = farcitInferior),
        ) {
            // Keying by id lets the list keep its position by item identity when tuts are inserted
            // above.
            items(estat.tuts, key = { it.id }) { tut ->
                CellaTut(
                    tut = tut,
                    compte = compte,
                    onFavorit = { onFavorit(tut) },
                    onImpuls = { onImpuls(tut) },
                    onRespon = { onRespon(tut) },
                    onObreConversa = onObreConversa,
                    onObrePerfil = onObrePerfil,
                    onObreEtiqueta = onObreEtiqueta,
                    onObreComptes = onObreComptes,
                    onObreCompositor = onObreCompositor,
                    onObreHistoric = onObreHistoric,
                    onObreCites = onObreCites,
                )
            }
            // Footer spinner shown while the next page loads.
            if (estat.carregantMes) item {
                CircularProgressIndicator()
            }
        }

        // Error transitori a sobre de la llista, sense amagar-la; en tocar-lo es descarta.
        estat.errorTransitori?.let { missatge ->
            Text(
                text = missatge,
                modifier =
                    Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .padding(top = farcitSuperior)
                        .background(MaterialTheme.colorScheme.errorContainer)
                        .clickable(onClick = onDescartaError)
                        .padding(8.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // Tuts nous per sobre del primer visible: els pendents més els no vistos ja passats.
        val nombrePendents = estat.pendents.size
        // New tuts above the view are the pending ones plus unseen ones already scrolled past,
        // capped by the first visible index: 2 pending, 5 unseen and first index 3 give 2 + 3 = 5.
        val nousSenseVeure = estat.nousSenseVeure
        val nous by remember(nombrePendents, nousSenseVeure) {
            derivedStateOf { nombrePendents + minOf(nousSenseVeure, estatLlista.firstVisibleItemIndex) }
        }
        // Es manté l'últim valor positiu perquè el botó no canviï de text mentre s'amaga.
        var comptadorMostrat by remember { mutableStateOf(0) }
        // Only positive counts are copied, so the label keeps its last number while the button
        // fades out at zero.
        LaunchedEffect(nous) {
            if (nous > 0) comptadorMostrat = nous
        }

        // While a refresh runs this spinner takes the top slot and the new-tuts button below is
        // hidden.
        AnimatedVisibility(
            visible = estat.posantAlDia,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = farcitSuperior + 8.dp),
            enter = fadeIn(),
            exit = fadeOut(),
        ) { CircularProgressIndicator() }

        AnimatedVisibility(
            visible = nous > 0 && !estat.posantAlDia,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = farcitSuperior + 8.dp),
            enter = fadeIn() + slideInVertically { -it },
            exit = fadeOut() + slideOutVertically { -it },
        ) {
            // Does the same as an external request to go up: animate to the top, pin index 0, then
            // insert the pending tuts.
            Button(
                onClick = {
                    ambit.launch {
                        estatLlista.animateScrollToItem(0)
                        estatLlista.requestScrollToItem(0)
                        onMostraPendents()
                    }
                },
                shape = RoundedCornerShape(50),
            ) {
                // The count picks the plural form and is also the format argument shown in the
                // text.
                Text(
                    pluralStringResource(R.plurals.timeline_tuts_nous, comptadorMostrat, comptadorMostrat),
                )
            }
        }
    }
}
