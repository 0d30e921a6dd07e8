/*
 * Shows one account's profile. PantallaPerfil gets a ViewModelPerfil keyed by the signed-in
 * account and the shown profile id, collects its estat, and switches between a spinner, an error
 * with a retry button, and Llista. Llista builds a lazy list with a header row (Capcalera), a tabs
 * row (Pestanyes), then the tuts or a single placeholder row, and an optional loading-more row,
 * and it asks the view model for the next page when scrolling nears the end. The compositor state
 * belongs to PantallaPerfil and is set through Llista's callbacks; while it is non-null,
 * PantallaPublicar covers the whole screen and the back gesture closes it. The same capa layer is
 * handed to the list area through gravaAlFons and to the floating top bar through fonsDifuminat.
 */
package cat.spla.tuts.funcionalitats.perfil

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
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
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.arrel.MenuComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.publicar.PantallaPublicar
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.gravaAlFons
import cat.spla.tuts.interficie.format.ProveidorDAra
import cat.spla.tuts.interficie.format.comptadorCompacte
import cat.spla.tuts.interficie.format.contingutAmbEnllacos
import cat.spla.tuts.interficie.navegacio.recordaObridorDEnllacos
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.Relacio
import cat.spla.tuts.sistema.xarxa.models.Status
import coil3.compose.AsyncImage
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Rows from the end at which the next page of tuts is requested.
 */
private const val MARGE_DE_CARREGA = 5

/** Proporció 3:1 (amplada:alçada) de la portada. */
private const val PROPORCIO_BANER = 3f / 1f

/** Diàmetre de l'avatar a la capçalera del perfil. */
private val MIDA_AVATAR = 84.dp

/**
 * Pantalla d'un perfil: la capçalera del compte (portada, avatar, nom, adreça, biografia, camps i
 * comptadors), el botó de seguir (o d'editar, si és el compte propi), les pestanyes de
 * [TipusTutsDePerfil] i la llista de tuts, que en carrega més en arribar al final. Fa servir
 * [ViewModelPerfil].
 *
 * Serveix tant per a la pestanya del perfil propi, amb el menú de comptes ([onAfegeixCompte],
 * [onObreConfiguracio]) i [onEditaPerfil], com per al perfil de qualsevol compte dins la pila,
 * amb la fletxa [onEnrere].
 *
 * @param idCompte L'id (al servidor) del compte que es mostra.
 * @param onObreComptes Obre una llista de comptes des d'un tut (qui l'ha afavorit o impulsat).
 * @param onObreLlista Obre els seguidors o els seguits del perfil.
 */
@Composable
fun PantallaPerfil(
    compte: Compte,
    idCompte: String,
    capa: GraphicsLayer,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreLlista: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    modifier: Modifier = Modifier,
    farcitInferior: Dp = 0.dp,
    onEditaPerfil: (() -> Unit)? = null,
    onAfegeixCompte: (() -> Unit)? = null,
    onObreConfiguracio: (() -> Unit)? = null,
    onEnrere: (() -> Unit)? = null,
) {
    // Un view model per compte i perfil mostrat.
    val viewModel = hiltViewModel<ViewModelPerfil, ViewModelPerfil.Fabrica>(
        key = "perfil:${compte.id}:$idCompte",
    ) { it.crea(compte, idCompte) }
    // collectAsStateWithLifecycle stops collecting while the screen's lifecycle is below STARTED,
    // and it resumes with the latest value.
    val estat by viewModel.estat.collectAsStateWithLifecycle()
    // En tornar al perfil propi (p. ex. després d'editar-lo) es recarrega; el ja mostrat s'hi queda mentrestant.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // A non-null onEditaPerfil is what marks the own-profile tab here. The check reads
        // viewModel.estat.value directly, so a resume during Carregant or Error does not start a
        // second load on top of the one already running or failed.
        if (onEditaPerfil != null && viewModel.estat.value is EstatPerfil.Mostrant) viewModel.carrega()
    }
    // Compositor obert (resposta, menció...); null: no es mostra.
    var compositor by remember { mutableStateOf<Compositor?>(null) }
    // The handler is enabled only while a composer is open. Back then closes the composer first,
    // and otherwise falls through to the normal navigation.
    BackHandler(enabled = compositor != null) { compositor = null }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column {
                FranjaDeBarraDEstat()
                // RoundedCornerShape(50) means 50 percent corners, which gives a pill with fully
                // round ends. The clip comes before fonsDifuminat and background so that both stay
                // inside the pill, and the border reuses the same shape.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(50))
                        .fonsDifuminat(capa)
                        .background(colorDeBarraFlotant())
                        .border(
                            BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant),
                            RoundedCornerShape(50),
                        ),
                ) {
                    // The insets are zero and the height is fixed to ALCADA_BARRA_FLOTANT, so the
                    // bar adds no inset padding inside the pill. Its container is transparent so
                    // that the Box background and blur show through.
                    CenterAlignedTopAppBar(
                        title = ComposableSingletonsPantallaPerfil.`lambda$-886893700`,
                        navigationIcon = {
                            // Dins la pila, enrere; a la pestanya, el menú de comptes.
                            if (onEnrere != null) {
                                // onEnrere takes priority over the account menu. When both
                                // onEnrere and onAfegeixCompte are null, the navigation slot stays
                                // empty.
                                IconButton(onClick = onEnrere) {
                                    Icon(
                                        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                                        contentDescription = stringResource(R.string.enrere),
                                    )
                                }
                            } else if (onAfegeixCompte != null) {
                                // onObreConfiguracio may be null here; it is passed through
                                // unchanged.
                                MenuComptes(compte, onAfegeixCompte, onObreConfiguracio)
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
            // Binding estat to the local e lets the branches use e as the smart-cast subtype,
            // which the delegated property cannot provide.
            when (val e = estat) {
                // Carregant is matched by equality rather than with is, since it is compared as a
                // single value.
                EstatPerfil.Carregant -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                )

                is EstatPerfil.Error -> Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = e.missatge,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    // The retry callback is remembered per view model, so recompositions do not
                    // hand the button a new onClick instance.
                    Button(
                        onClick = remember(viewModel) { CarregaPerfil(viewModel) },
                        content = ComposableSingletonsPantallaPerfil.`lambda$-221075143`,
                    )
                }

                is EstatPerfil.Mostrant -> ProveidorDAra {
                    // The scaffold's top padding goes into the list rather than around it, so the
                    // rows start below the floating bar but scroll behind it. farcitInferior comes
                    // straight from the caller.
                    Llista(
                        compte = compte,
                        mostrant = e,
                        viewModel = viewModel,
                        onEditaPerfil = onEditaPerfil,
                        onObreConversa = onObreConversa,
                        onObrePerfil = onObrePerfil,
                        onObreEtiqueta = onObreEtiqueta,
                        onObreComptes = onObreComptes,
                        onObreLlista = onObreLlista,
                        onObreHistoric = onObreHistoric,
                        onObreCites = onObreCites,
                        onObreCompositor = { compositor = it },
                        farcitSuperior = encoixinat.calculateTopPadding(),
                        farcitInferior = farcitInferior,
                    )
                }
            }
        }
    }
    // Per sobre de tota la pantalla.
    compositor?.let { obert ->
        Surface(modifier = Modifier.fillMaxSize()) {
            // This is emitted after the Scaffold, so it draws on top of it. onTanca clears the
            // same state that the back handler clears.
            PantallaPublicar(
                compte = compte,
                onTanca = { compositor = null },
                compositor = obert,
            )
        }
    }
}

/**
 * Lays out the loaded profile as one LazyColumn and triggers paging. The header and tabs are
 * always present, and what follows depends on the account status and the load state of the current
 * tab. A dismissible notice floats over the top of the list. Callbacks are wrapped and remembered
 * per view model, so rows keep stable lambdas across recompositions.
 */
@Composable
private fun Llista(
    compte: Compte,
    mostrant: EstatPerfil.Mostrant,
    viewModel: ViewModelPerfil,
    onEditaPerfil: (() -> Unit)?,
    onObreConversa: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreLlista: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
    farcitSuperior: Dp,
    farcitInferior: Dp,
) {
    // Holds the scroll position. The derived paging check below reads its layout info.
    val graella = rememberLazyListState()
    // Remembered per view model so the effect below always calls one stable instance.
    val onCarregaMes = remember(viewModel) { CarregaMesPerfil(viewModel) }
    // Es demana la pàgina següent quan l'última fila visible és a prop del final.
    // Two rows (header and tabs) come before the tuts.
    val total = mostrant.tuts.size + 2
    // Keyed on total so the threshold is rebuilt when the list grows. derivedStateOf rereads the
    // layout on every scroll but notifies only when the boolean flips. For example, 20 tuts give
    // total 22 and trigger at last visible index 17 or more. With no tuts, total is 2 and the
    // threshold is -3, so the value is always true.
    val calCarregarMes by remember(total) {
        derivedStateOf {
            (graella.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= total - MARGE_DE_CARREGA
        }
    }
    // Also once the first load of a tab ends, which may leave the end of the list in view.
    LaunchedEffect(calCarregarMes, total, mostrant.carregantTuts) {
        // The effect restarts whenever one of its keys changes. A page that grows total, or a tab
        // load that finishes, therefore asks again while the end is still in view.
        if (calCarregarMes) onCarregaMes()
    }
    // Built on each recomposition from the current tuts and callbacks. Each tut row calls
    // element(this, index). A reply opens the composer through onObreCompositor with a
    // Compositor.Resposta built from the tut's contingut.
    val element = PerfilContingutElement(
        items = mostrant.tuts,
        onFavorit = remember(viewModel) { AlternaFavoritPerfil(viewModel) },
        onImpuls = remember(viewModel) { AlternaImpulsPerfil(viewModel) },
        onRespon = { onObreCompositor(Compositor.Resposta(it.contingut)) },
        onObrePerfil = onObrePerfil,
        onObreEtiqueta = onObreEtiqueta,
        compte = compte,
        onObreComptes = onObreComptes,
        onObreCompositor = onObreCompositor,
        onObreHistoric = onObreHistoric,
        onObreCites = onObreCites,
        onObreConversa = onObreConversa,
    )

    // The Box lets the notice below sit over the list instead of pushing it down.
    Box(modifier = Modifier.fillMaxSize()) {
        // The bottom padding adds 16dp beyond farcitInferior, so the last row clears whatever the
        // caller reserves.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = graella,
            contentPadding = PaddingValues(
                top = farcitSuperior,
                bottom = farcitInferior + 16.dp,
            ),
        ) {
            // The fixed keys keep the header and tabs rows identified across list changes. These
            // two rows are the ones counted by the plus 2 in total.
            item(key = "capcalera") {
                Capcalera(
                    remot = mostrant.compte,
                    relacio = mostrant.relacio,
                    esComptePropi = mostrant.esComptePropi,
                    canviantSeguiment = mostrant.canviantSeguiment,
                    onAlternaSeguiment = remember(viewModel) { AlternaSeguimentPerfil(viewModel) },
                    onEditaPerfil = onEditaPerfil,
                    onObrePerfil = onObrePerfil,
                    onObreEtiqueta = onObreEtiqueta,
                    onObreLlista = onObreLlista,
                )
            }
            // Selecting a tab goes through the remembered CanviaTipusPerfil wrapper. The list
            // below then reflects the new mostrant.tipus and its load state.
            item(key = "pestanyes") {
                Pestanyes(
                    actual = mostrant.tipus,
                    onTria = remember(viewModel) { CanviaTipusPerfil(viewModel) },
                )
            }
            when {
                // D'un compte suspès o limitat no es mostren tuts.
                !mostrant.compte.estaActiu ->
                    item(content = ComposableSingletonsPantallaPerfil.`lambda$1394320645`)

                // This is reached only when the account is active. While the first page of a tab
                // loads, one placeholder row stands in for all the tuts.
                mostrant.carregantTuts ->
                    item(content = ComposableSingletonsPantallaPerfil.`lambda$-1667125828`)

                // An active account whose loaded tab has no tuts gets a single empty-state row
                // instead.
                mostrant.tuts.isEmpty() ->
                    item(content = ComposableSingletonsPantallaPerfil.`lambda$-572299395`)

                else -> items(
                    count = mostrant.tuts.size,
                    key = ItemsClauDelIndex({ (it as Status).id }, mostrant.tuts),
                    contentType = ItemsTipusDelIndex(ItemsClauPerDefecte, mostrant.tuts),
                ) { index -> element(this, index) }
            }
            // The loading-more row is appended after the tuts and is not counted in total, so it
            // does not shift the paging threshold.
            if (mostrant.carregantMes) {
                item(content = ComposableSingletonsPantallaPerfil.`lambda$522527038`)
            }
        }
        // Damunt de la llista, sota la barra; en tocar-lo es descarta.
        val avis = mostrant.limitSuperat?.let { stringResource(R.string.perfil_limit_superat, horaDe(it)) }
            ?: mostrant.errorTransitori
        // limitSuperat takes priority over errorTransitori and is formatted with the local short
        // time from horaDe. Tapping either message calls descartaErrorTransitori.
        if (avis != null) {
            // The top padding comes before background, so the red strip starts below the bar. The
            // inner 8dp padding sits inside both the background and the tap area.
            Text(
                text = avis,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .padding(top = farcitSuperior)
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .clickable(onClick = viewModel::descartaErrorTransitori)
                    .padding(8.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * La capçalera del perfil: portada, avatar amb el botó de seguir (o d'editar), nom, adreça,
 * biografia, camps i comptadors.
 */
@Composable
private fun Capcalera(
    remot: CompteRemot,
    relacio: Relacio?,
    esComptePropi: Boolean,
    canviantSeguiment: Boolean,
    onAlternaSeguiment: () -> Unit,
    onEditaPerfil: (() -> Unit)?,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreLlista: (FontDeComptes) -> Unit,
) {
    // One opener is remembered and shared by the note and all the field values.
    val obrirEnllac = recordaObridorDEnllacos()
    Column(modifier = Modifier.fillMaxWidth()) {
        // L'avatar cavalca la vora inferior de la portada; el botó queda a la dreta.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // The banner keeps a 3:1 ratio of the available width. For example, a width of 360dp
            // gives a height of 120dp.
            val alcadaBaner = maxWidth / PROPORCIO_BANER
            // The surfaceVariant background stays visible when banner is null, and while the image
            // loads.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(alcadaBaner)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            ) {
                remot.banner?.let { baner ->
                    AsyncImage(
                        model = baner,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            // The row overlaps the banner inside the same BoxWithConstraints. Its top padding is
            // the banner height minus half the avatar, so the avatar's centre lands on the
            // banner's bottom edge; for example, 120 minus 42 gives 78dp. Bottom alignment lines
            // the button up with the avatar's lower edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = alcadaBaner - MIDA_AVATAR / 2, end = 16.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // The clip comes before the background and border, so both follow the circle. The
                // 3dp surface-coloured border separates the avatar from the banner behind it.
                AsyncImage(
                    model = remot.avatar,
                    contentDescription = null,
                    modifier = Modifier
                        .size(MIDA_AVATAR)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .border(3.dp, MaterialTheme.colorScheme.surface, CircleShape),
                    contentScale = ContentScale.Crop,
                )
                // The weighted spacer takes the free width and pushes the button to the end of the
                // row.
                Spacer(modifier = Modifier.weight(1f))
                // The own account never gets a follow button, and gets an edit button only when
                // onEditaPerfil is given. Another account shows a follow button only once relacio
                // is non-null.
                if (esComptePropi) {
                    if (onEditaPerfil != null) {
                        OutlinedButton(onClick = onEditaPerfil) {
                            Text(stringResource(R.string.perfil_edita))
                        }
                    }
                } else if (relacio != null) {
                    BotoDeSeguiment(
                        relacio = relacio,
                        canviant = canviantSeguiment,
                        onClick = onAlternaSeguiment,
                    )
                }
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column {
                Text(
                    text = remot.nomAMostrar,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                // acct is shown with an @ prefix. MiddleEllipsis keeps both the start and the end
                // of a long handle on one line.
                Text(
                    text = "@${remot.acct}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.MiddleEllipsis,
                )
            }
            // note is HTML and goes through contingutAmbEnllacos. A blank note produces no row at
            // all, and no mentions are passed in.
            if (remot.note.isNotBlank()) {
                Text(
                    text = contingutAmbEnllacos(
                        html = remot.note,
                        mencions = emptyList(),
                        onObrePerfil = onObrePerfil,
                        onObreEnllac = obrirEnllac,
                        onObreEtiqueta = onObreEtiqueta,
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (remot.fields.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainer)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    remot.fields.forEach { camp ->
                        Column {
                            Text(
                                text = camp.name,
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Field values get no onObreEtiqueta argument, unlike the note.
                            Text(
                                text = contingutAmbEnllacos(
                                    html = camp.value,
                                    mencions = emptyList(),
                                    onObrePerfil = onObrePerfil,
                                    onObreEnllac = obrirEnllac,
                                ),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }
            // The tuts counter has no onClick and so is not clickable. The followers and following
            // counters open a list through FontDeComptes built from the remote id.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Comptador(remot.quantsTuts, stringResource(R.string.perfil_tuts))
                Comptador(
                    remot.seguidors,
                    stringResource(R.string.llista_seguidors),
                    onClick = { onObreLlista(FontDeComptes.Seguidors(remot.id)) },
                )
                Comptador(
                    remot.seguint,
                    stringResource(R.string.llista_seguint),
                    onClick = { onObreLlista(FontDeComptes.Seguint(remot.id)) },
                )
            }
        }
    }
}

/** Segueix, deixa de seguir o mostra la sol·licitud enviada; desactivat mentre canvia. */
@Composable
private fun BotoDeSeguiment(
    relacio: Relacio,
    canviant: Boolean,
    onClick: () -> Unit,
) {
    // requested is checked before following, so a pending request shows its own button even if
    // following is also true. All three buttons share one onClick and are disabled while canviant,
    // which blocks repeated taps during a change.
    when {
        relacio.requested -> OutlinedButton(
            onClick = onClick,
            enabled = !canviant,
            content = ComposableSingletonsPantallaPerfil.`lambda$-138184735`,
        )

        relacio.following -> OutlinedButton(
            onClick = onClick,
            enabled = !canviant,
            content = ComposableSingletonsPantallaPerfil.`lambda$2051141272`,
        )

        else -> Button(
            onClick = onClick,
            enabled = !canviant,
            content = ComposableSingletonsPantallaPerfil.`lambda$636552250`,
        )
    }
}

/** Un comptador de la capçalera: el nombre en negreta i l'etiqueta al costat. */
@Composable
private fun Comptador(
    nombre: Int,
    etiqueta: String,
    onClick: (() -> Unit)? = null,
) {
    // clickable is added only when onClick is given, so the tuts counter gets no ripple or click
    // semantics.
    Row(
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // comptadorCompacte formats the raw Int for display.
        Text(
            text = comptadorCompacte(nombre),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Pestanyes per triar quins tuts del perfil es mostren. */
@Composable
private fun Pestanyes(
    actual: TipusTutsDePerfil,
    onTria: (TipusTutsDePerfil) -> Unit,
) {
    // The selected index is the enum ordinal. This works because the tabs are emitted in entries
    // order, so the position equals the ordinal.
    SecondaryTabRow(
        selectedTabIndex = actual.ordinal,
        containerColor = Color.Transparent,
    ) {
        TipusTutsDePerfil.entries.forEach { tipus ->
            Tab(
                selected = tipus == actual,
                onClick = { onTria(tipus) },
                text = { Text(nomDe(tipus)) },
            )
        }
    }
}

/**
 * The when is an expression over the enum, so it must be exhaustive. A new TipusTutsDePerfil entry
 * will not compile until it is mapped to a string here.
 */
@Composable
private fun nomDe(tipus: TipusTutsDePerfil): String = stringResource(
    when (tipus) {
        TipusTutsDePerfil.TUTS -> R.string.perfil_tuts
        TipusTutsDePerfil.TUTS_I_RESPOSTES -> R.string.perfil_tuts_i_respostes
        TipusTutsDePerfil.IMPULSOS -> R.string.perfil_impulsos
    },
)

/** L'hora curta local d'un instant. */
private fun horaDe(instant: Instant): String =
    DateTimeFormatter
        .ofLocalizedTime(FormatStyle.SHORT)
        .withZone(ZoneId.systemDefault())
        .format(instant)
