package cat.spla.tuts.funcionalitats.arrel

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.cerca.PantallaCerca
import cat.spla.tuts.funcionalitats.cerca.ViewModelCerca
import cat.spla.tuts.funcionalitats.llistadetuts.FontDeTuts
import cat.spla.tuts.funcionalitats.notificacions.PantallaNotificacions
import cat.spla.tuts.funcionalitats.notificacions.ViewModelNotificacions
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.perfil.PantallaPerfil
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.publicar.PantallaPublicar
import cat.spla.tuts.funcionalitats.timeline.PantallaTimeline
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.SEPARACIO_FLOTANTS
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.recordaCapaDeFons
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Arrel autenticada amb la navegació per pestanyes. La pestanya triada es desa per
 * compte; la barra flotant inferior i el menú es pinten sobre el fons difuminat.
 * El ViewModel de cerca només es crea quan s'obre la seva pestanya (`cerca:<id>`).
 */
@Composable
fun PantallaPestanyes(
    compte: Compte,
    onAfegeixCompte: () -> Unit,
    onObreConfiguracio: () -> Unit,
    onEditaPerfil: () -> Unit,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreLlista: (FontDeComptes) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreEtiquetes: () -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreLlistaDeTuts: (FontDeTuts) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed by the account id, so switching accounts starts again on INICI. Within one account,
    // the chosen tab survives configuration changes and saved-state restoration.
    var pestanya by rememberSaveable(compte.id) { mutableStateOf(Pestanya.INICI) }
    // This counter is only a signal. Each increment tells PantallaTimeline that INICI was tapped
    // again; the number itself carries no other meaning. It resets to 0 per account, like the tab.
    var retornTimeline by rememberSaveable(compte.id) { mutableIntStateOf(0) }
    // Esborrany del nou estat; mentre n'hi ha, el compositor cobreix les pestanyes
    // i el botó enrere el tanca.
    var compositor by remember { mutableStateOf<Compositor?>(null) }
    // Enabled only while a draft is open, so back presses otherwise fall through to outer
    // handlers.
    BackHandler(enabled = compositor != null) { compositor = null }

    // El ViewModel de notificacions és de l'arrel perquè la barra en mostri el
    // comptador de no llegides; la clau el separa per compte.
    val notificacions: ViewModelNotificacions = hiltViewModel(
        key = "notificacions:${compte.id}",
        creationCallback = { fabrica: ViewModelNotificacions.Fabrica ->
            fabrica.crea(compte = compte)
        },
    )
    // The badge count is collected here, at the root, so it updates while any tab is showing.
    val noLlegides by notificacions.noLlegides.collectAsStateWithLifecycle()
    val capa = recordaCapaDeFons()

    Scaffold(
        modifier = modifier.fillMaxSize(),
        bottomBar = {
            BarraDePestanyes(
                actual = pestanya,
                noLlegides = noLlegides,
                capa = capa,
                onTria = { triada ->
                    if (triada == pestanya) {
                        // Tapping the tab that is already selected never changes the state. Only
                        // INICI reacts, by bumping the counter; re-tapping any other tab does
                        // nothing.
                        if (triada == Pestanya.INICI) retornTimeline++
                    } else {
                        pestanya = triada
                    }
                },
            )
        },
    ) { padding ->
        val inferior = padding.calculateBottomPadding()
        // The content does not pad itself by the bar's height. The bar's area is consumed as
        // insets, and the same height is passed down as safBase, so content can scroll under the
        // floating bar but still reserve that space.
        Box(
            Modifier
                .fillMaxSize()
                .consumeWindowInsets(PaddingValues(bottom = inferior)),
        ) {
            // Only the selected tab is composed, so leaving a tab disposes its composition state.
            // The keyed ViewModels are not disposed and stay in their owner's store.
            when (pestanya) {
                Pestanya.INICI -> PantallaTimeline(
                    compte = compte,
                    capa = capa,
                    farcitInferior = inferior,
                    onAfegeixCompte = onAfegeixCompte,
                    onObreConfiguracio = onObreConfiguracio,
                    onObreConversa = onObreConversa,
                    onObrePerfil = onObrePerfil,
                    onObreEtiqueta = onObreEtiqueta,
                    onObreComptes = onObreComptes,
                    onObreCompositor = { compositor = it },
                    onObreHistoric = onObreHistoric,
                    onObreCites = onObreCites,
                    peticionsAnarAmunt = retornTimeline,
                )
                Pestanya.NOTIFICACIONS -> PantallaNotificacions(
                    compte = compte,
                    viewModel = notificacions,
                    capa = capa,
                    farcitInferior = inferior,
                    onAfegeixCompte = onAfegeixCompte,
                    onObreConfiguracio = onObreConfiguracio,
                    onObreTut = onObreConversa,
                    onObrePerfil = onObrePerfil,
                )
                Pestanya.PERFIL -> PantallaPerfil(
                    compte = compte,
                    idCompte = compte.accountId,
                    capa = capa,
                    onEditaPerfil = onEditaPerfil,
                    onObreConversa = onObreConversa,
                    onObrePerfil = onObrePerfil,
                    onObreHistoric = onObreHistoric,
                    onObreEtiqueta = onObreEtiqueta,
                    onObreLlista = onObreLlista,
                    onObreComptes = onObreComptes,
                    onAfegeixCompte = onAfegeixCompte,
                    onObreConfiguracio = onObreConfiguracio,
                    onObreCites = onObreCites,
                    farcitInferior = inferior,
                )
                Pestanya.CERCA -> {
                    val clauSegura = compte.id
                    // Reached only once the search tab is opened, so its ViewModel is created
                    // lazily. It then persists under this per-account key, and returning to the
                    // tab reuses it.
                    val cerca: ViewModelCerca = hiltViewModel(
                        key = "cerca:$clauSegura",
                        creationCallback = { fabrica: ViewModelCerca.Fabrica ->
                            fabrica.crea(compte = compte)
                        },
                    )
                    PantallaCerca(
                        compte = compte,
                        viewModel = cerca,
                        capa = capa,
                        farcitInferior = inferior,
                        onAfegeixCompte = onAfegeixCompte,
                        onObreConfiguracio = onObreConfiguracio,
                        onObreTut = onObreConversa,
                        onObrePerfil = onObrePerfil,
                        onObreEtiqueta = onObreEtiqueta,
                        onObreComptes = onObreComptes,
                        onObreHistoric = onObreHistoric,
                        onObreCites = onObreCites,
                        onObreCompositor = { compositor = it },
                    )
                }
            }
            // Declared after the tab content inside the Box, so it draws on top. Its bottom offset
            // adds the bar's height so it sits above the floating bar, not behind it.
            MenuMes(
                capa = capa,
                onObreLlistaDeTuts = onObreLlistaDeTuts,
                onObreComptes = onObreComptes,
                onObreEtiquetes = onObreEtiquetes,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        end = SEPARACIO_FLOTANTS,
                        bottom = inferior + SEPARACIO_FLOTANTS,
                    ),
            )
        }
    }

    // El compositor ocupa tota la pantalla per sobre de les pestanyes.
    compositor?.let { esborrany ->
        Surface(modifier = Modifier.fillMaxSize()) {
            // Closing from inside the editor and pressing back both clear compositor, which removes
            // this overlay.
            PantallaPublicar(
                compte = compte,
                onTanca = { compositor = null },
                compositor = esborrany,
            )
        }
    }
}

/** La barra flotant inferior: arrodonida, amb vora i el fons difuminat per sota. */
@Composable
private fun BarraDePestanyes(
    actual: Pestanya,
    noLlegides: Int,
    capa: GraphicsLayer,
    onTria: (Pestanya) -> Unit,
) {
    // The navigation-bar inset is applied first, so the Scaffold's measured bottom padding
    // (inferior) includes it. The clip comes before fonsDifuminat so the blurred background stays
    // inside the shape. RoundedCornerShape(50) is 50 percent of the height, which gives a pill.
    Surface(
        modifier = Modifier
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .fillMaxWidth()
            .height(ALCADA_BARRA_FLOTANT)
            .clip(RoundedCornerShape(50))
            .fonsDifuminat(capa),
        shape = RoundedCornerShape(50),
        color = colorDeBarraFlotant(),
        border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The order of Pestanya.entries is the order shown. weight(1f) gives each tab an equal
            // share of the width; with four tabs, each gets a quarter.
            for (cadascuna in Pestanya.entries) {
                val triada = cadascuna == actual
                val fons = if (triada) {
                    MaterialTheme.colorScheme.secondaryContainer
                } else {
                    Color.Transparent
                }
                val tinta = if (triada) {
                    MaterialTheme.colorScheme.onSecondaryContainer
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(4.dp)
                        .clip(RoundedCornerShape(50))
                        .background(fons)
                        .clickable { onTria(cadascuna) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The badge appears only for a positive count, and it shows the exact number
                    // with no cap.
                    if (cadascuna == Pestanya.NOTIFICACIONS && noLlegides > 0) {
                        BadgedBox(badge = { Badge { Text("$noLlegides") } }) {
                            // No description on the icon, because the label Text below names the
                            // tab.
                            Icon(
                                imageVector = cadascuna.icona,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = tinta,
                            )
                        }
                    } else {
                        Icon(
                            imageVector = cadascuna.icona,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = tinta,
                        )
                    }
                    // Single line with ellipsis, so long translations cannot grow a cell past the
                    // bar's fixed height.
                    Text(
                        text = stringResource(cadascuna.etiqueta),
                        style = MaterialTheme.typography.labelSmall,
                        color = tinta,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

@Composable
private fun EnConstruccio() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.pestanya_en_construccio),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(32.dp),
        )
    }
}
