/*
 * Shows an account's tags screen: a pill-shaped floating top bar over a blurred backdrop, and one
 * lazy column holding a tab selector, a filter field shared by all tabs and the section for the
 * active tab. All data comes from a single `EstatEtiquetes` flow exposed by `ViewModelEtiquetes`.
 * User actions go back as view-model calls, and navigation leaves through `onObreEtiqueta` and
 * `onObreLlista`. Which overlay is open, the add-tag dialog or the full-screen list form, is local
 * state in `PantallaEtiquetes`, passed down as callbacks. Filtering happens locally with
 * `hiEncaixa`, and the next page of followed tags is requested from the scroll position.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.etiqueta.ComposableSingletonsPantallaEtiquetesKt.IconaAfegir
import cat.spla.tuts.funcionalitats.etiqueta.ComposableSingletonsPantallaEtiquetesKt.IconaEditar
import cat.spla.tuts.funcionalitats.etiqueta.ComposableSingletonsPantallaEtiquetesKt.IconaEnrere
import cat.spla.tuts.funcionalitats.etiqueta.ComposableSingletonsPantallaEtiquetesKt.TextAfegeix
import cat.spla.tuts.funcionalitats.etiqueta.ComposableSingletonsPantallaEtiquetesKt.TextCancella
import cat.spla.tuts.funcionalitats.etiqueta.ComposableSingletonsPantallaEtiquetesKt.TextReintenta
import cat.spla.tuts.funcionalitats.etiqueta.ComposableSingletonsPantallaEtiquetesKt.TitolDialegAfegir
import cat.spla.tuts.funcionalitats.etiqueta.ComposableSingletonsPantallaEtiquetesKt.TitolPantallaEtiquetes
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.CampDeText
import cat.spla.tuts.interficie.FORMA_DE_CONTENIDOR
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.gravaAlFons
import cat.spla.tuts.interficie.efectes.recordaCapaDeFons
import cat.spla.tuts.sistema.comptes.Compte

/**
 * Pantalla de "Etiquetes": amb pestanyes, es poden descobrir els temes més populars del servidor,
 * crear i gestionar llistes personalitzades d'etiquetes, seguir etiquetes i destacar-ne al perfil.
 */
@Composable
fun PantallaEtiquetes(
    compte: Compte,
    onEnrere: () -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreLlista: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // El ViewModel s'identifica pel `Compte` amb què s'ha construït.
    val viewModel = hiltViewModel<ViewModelEtiquetes, ViewModelEtiquetes.Fabrica>(
        key = "etiquetes:${compte.id}",
        creationCallback = { fabrica -> fabrica.crea(compte) },
    )
    // Collected with the lifecycle, so the flow is only collected while the screen is at least
    // started. Every property read from `estat` below recomposes its reader when that property
    // changes.
    val estat by viewModel.estat.collectAsStateWithLifecycle()

    // La llista oberta al formulari, si n'hi ha cap.
    var llistaDialeg by remember { mutableStateOf<LlistaDEtiquetes?>(null) }
    // Diàleg per a afegir una etiqueta, a seguir o a destacar segons la pestanya activa.
    var mostraDialeg by remember { mutableStateOf(false) }

    // El diàleg de llista s'obre i es tanca dins la mateixa pantalla: el botó de tornar enrere
    // l'ha de plegar sol, sense sortir de la pantalla.
    BackHandler(enabled = llistaDialeg != null) { llistaDialeg = null }

    // The same layer instance goes to `gravaAlFons` on the content box and to `fonsDifuminat` on
    // the top bar. Passing one instance to both is what ties the bar's blurred background to the
    // content scrolling under it.
    val capaDeFons = recordaCapaDeFons()

    // The outer Box lets the add dialog and the list form be declared after the Scaffold, so they
    // draw on top of it.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                Column {
                    FranjaDeBarraDEstat()
                    Box(
                        Modifier
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(50))
                            .fonsDifuminat(capaDeFons)
                            .background(colorDeBarraFlotant())
                            .border(
                                BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant),
                                shape = RoundedCornerShape(50),
                            ),
                    ) {
                        // Window insets are zeroed because `FranjaDeBarraDEstat` already sits
                        // above the bar in the Column. The container is transparent so the
                        // rounded, blurred Box behind it shows through.
                        TopAppBar(
                            title = { TitolPantallaEtiquetes() },
                            navigationIcon = {
                                IconButton(onClick = onEnrere) { IconaEnrere() }
                            },
                            actions = {
                                // A Tendència no s'hi afegeix res: un buit de la mida de la icona
                                // manté el títol al seu lloc.
                                if (estat.pestanya == PestanyaDEtiquetes.TENDENCIA) {
                                    Box(Modifier.size(48.dp))
                                } else {
                                    IconButton(
                                        onClick = {
                                            if (estat.pestanya == PestanyaDEtiquetes.LLISTES) {
                                                // The new list goes straight into the full-screen
                                                // form. Whether it counts as new is worked out below
                                                // by looking for its id among `estat.llistes`.
                                                llistaDialeg = llistaDEtiquetesNova()
                                            } else {
                                                // The Seguint and Destacades tabs use the simple
                                                // name dialog instead.
                                                mostraDialeg = true
                                            }
                                        },
                                    ) { IconaAfegir() }
                                }
                            },
                            expandedHeight = ALCADA_BARRA_FLOTANT,
                            windowInsets = WindowInsets(0, 0, 0, 0),
                            colors = TopAppBarDefaults.topAppBarColors(
                                containerColor = Color.Transparent,
                            ),
                        )
                    }
                }
            },
        ) { encoixinat ->
            Box(
                Modifier
                    .fillMaxSize()
                    .gravaAlFons(capaDeFons),
                contentAlignment = Alignment.TopStart,
            ) {
                // The scaffold's top padding is passed down rather than applied to this Box. The
                // list then runs edge to edge and scrolls under the translucent bar, while its
                // first item still starts below the bar.
                Contingut(
                    estat = estat,
                    viewModel = viewModel,
                    onObreEtiqueta = onObreEtiqueta,
                    onObreLlista = onObreLlista,
                    onEditaLlista = { llistaDialeg = it },
                    farcitSuperior = encoixinat.calculateTopPadding(),
                )
                // Whenever `errorTransitori` is non-null, a banner is overlaid at the top of the
                // content, pushed below the bar by the same top padding.
                estat.errorTransitori?.let {
                    Avis(
                        text = it,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = encoixinat.calculateTopPadding()),
                    )
                }
            }
        }

        // The add or follow branch is picked from the tab active when the name is confirmed. The
        // raw typed text is passed on, not the normalised name that the dialog only uses to enable
        // its button.
        if (mostraDialeg) {
            DialegDAfegirEtiqueta(
                // A "Destacades" s'hi suma; a la resta de pestanyes, es passa a seguir.
                onAfegeix = { nom ->
                    if (estat.pestanya == PestanyaDEtiquetes.DESTACADES) {
                        viewModel.destacaEtiqueta(nom)
                    } else {
                        viewModel.segueixEtiqueta(nom)
                    }
                    mostraDialeg = false
                },
                onTanca = { mostraDialeg = false },
            )
        }

        // El formulari de llista ocupa tota la pantalla, per damunt del contingut.
        llistaDialeg?.let { llista ->
            val esNova = estat.llistes.none { it.id == llista.id }
            // A list counts as new when no loaded list shares its id. For example, a list from
            // `llistaDEtiquetesNova()` whose id is absent from `estat.llistes` opens with `esNova`
            // true. Each callback below closes the form by clearing `llistaDialeg` after the
            // view-model call, just as the BackHandler does for system back.
            Surface(Modifier.fillMaxSize()) {
                FormulariDeLlista(
                    inicial = llista,
                    esNova = esNova,
                    onDesa = {
                        viewModel.desaLlista(it)
                        llistaDialeg = null
                    },
                    onEsborra = {
                        viewModel.esborraLlista(llista.id)
                        llistaDialeg = null
                    },
                    onCancella = { llistaDialeg = null },
                )
            }
        }
    }
}

/**
 * Builds the scrolling body and drives paging of followed tags. The item order is always the same:
 * tab selector, filter, then the active tab's section.
 */
@Composable
private fun Contingut(
    estat: EstatEtiquetes,
    viewModel: ViewModelEtiquetes,
    onObreEtiqueta: (String) -> Unit,
    onObreLlista: (String) -> Unit,
    onEditaLlista: (LlistaDEtiquetes) -> Unit,
    farcitSuperior: Dp,
) {
    // One list state is shared by every tab, so the scroll position is kept when switching tabs
    // rather than reset per tab.
    val estatDeLlista = rememberLazyListState()

    // Quan s'arriba a prop del final de les ja carregades, demana la pàgina següent; només a
    // "Seguint".
    val mida = estat.seguint.elements.size
    // The remember keys rebuild the derived state whenever the loaded count or the tab changes.
    // Without them the lambda would keep comparing against a stale `mida`.
    val calMes by remember(mida, estat.pestanya) {
        derivedStateOf {
            if (estat.pestanya != PestanyaDEtiquetes.SEGUINT) return@derivedStateOf false
            val visible = estatDeLlista.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Visible indices count every lazy item, not just tags. Items 0 and 1 are the header
            // and item 2 is the section status, so tags start at index 3. With 20 tags loaded,
            // loading starts once index 15 (the 13th tag) is visible. With nothing loaded, `mida`
            // is 0 and the check is true at once.
            visible >= mida - MARGE_DE_CARREGA
        }
    }
    // Keyed on `mida` as well as `calMes`, so when a page arrives and the count grows while the
    // end is still in view, another page is requested. If neither changes, no further request is
    // made.
    LaunchedEffect(calMes, mida) {
        if (calMes) viewModel.carregaMesSeguides()
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = estatDeLlista,
        // El farciment superior deixa lloc a les barres de dalt.
        contentPadding = PaddingValues(top = farcitSuperior, bottom = 24.dp),
    ) {
        // The fixed keys keep the header items' identity across tab switches, so the selector and
        // the text field are not recreated.
        item(key = "pestanyes") {
            Selector(
                pestanya = estat.pestanya,
                onTria = viewModel::canviaPestanya,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }

        // El filtre és compartit per totes les pestanyes.
        item(key = "filtre") {
            CampDeText(
                valor = estat.filtre,
                onCanvia = viewModel::canviaFiltre,
                text = stringResource(R.string.etiquetes_filtra),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                opcionsDeTeclat = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                ),
            )
        }

        // Each branch adds its items after the two shared header items. Only the Llistes branch
        // does not emit a status item.
        when (estat.pestanya) {
            PestanyaDEtiquetes.TENDENCIA ->
                seccioDeTendencia(estat, viewModel, onObreEtiqueta)

            PestanyaDEtiquetes.LLISTES ->
                seccioDeLlistes(estat, onObreLlista, onEditaLlista)

            PestanyaDEtiquetes.SEGUINT ->
                seccioDeSeguint(estat, viewModel, onObreEtiqueta)

            PestanyaDEtiquetes.DESTACADES ->
                seccioDeDestacades(estat, viewModel, onObreEtiqueta)
        }
    }
}

/** Les etiquetes en tendència, amb els seus usos recents. */
private fun LazyListScope.seccioDeTendencia(
    estat: EstatEtiquetes,
    viewModel: ViewModelEtiquetes,
    onObreEtiqueta: (String) -> Unit,
) {
    // Shows trending tags with a usage curve. `EstatDeSeccio` handles the loading, error and empty
    // states above the rows.
    val seccio = estat.tendencia
    // El filtre es fa en local sobre el que ja s'ha carregat.
    val visibles = seccio.elements.filter { hiEncaixa(it.name, estat.filtre) }

    // This item is always emitted even when `EstatDeSeccio` draws nothing, which keeps the tag
    // rows starting at the same index.
    item(key = "estat-tendencia") {
        EstatDeSeccio(
            seccio = seccio,
            capVisible = visibles.isEmpty(),
            filtre = estat.filtre,
            buida = R.string.etiquetes_sense_tendencia,
            onReintenta = viewModel::carregaTendencia,
        )
    }

    // Rows are keyed by tag name, so names must be unique within the section. LazyColumn rejects
    // duplicate keys.
    items(visibles.size, key = { "tendencia:${visibles[it].name}" }) { index ->
        val etiqueta = visibles[index]
        FilaDEtiqueta(
            nom = etiqueta.name,
            onObre = { onObreEtiqueta(etiqueta.name) },
            subtitol = subtitolDePersones(etiqueta),
            corba = etiqueta.usosPerDia,
        )
    }
}

/**
 * Followed tags, each row with an unfollow button, plus a spinner row while the next page is
 * loading.
 */
private fun LazyListScope.seccioDeSeguint(
    estat: EstatEtiquetes,
    viewModel: ViewModelEtiquetes,
    onObreEtiqueta: (String) -> Unit,
) {
    val seccio = estat.seguint
    val visibles = seccio.elements.filter { hiEncaixa(it.name, estat.filtre) }

    item(key = "estat-seguint") {
        EstatDeSeccio(
            seccio = seccio,
            capVisible = visibles.isEmpty(),
            filtre = estat.filtre,
            buida = R.string.etiquetes_seguides_buida,
            onReintenta = viewModel::carregaSeguides,
        )
    }

    items(visibles.size, key = { "seguint:${visibles[it].name}" }) { index ->
        val etiqueta = visibles[index]
        FilaDEtiqueta(
            nom = etiqueta.name,
            onObre = { onObreEtiqueta(etiqueta.name) },
            subtitol = subtitolDePersones(etiqueta),
        ) {
            // `BotoDeixaDeSeguir` returns a composable function, and the trailing `()` invokes it
            // inside the row's trailing slot.
            BotoDeixaDeSeguir(viewModel, etiqueta, estat)()
        }
    }

    // The spinner is appended after the rows, so it appears at the bottom where the scroll-based
    // paging trigger fires.
    if (seccio.carregantMes) {
        item(key = "carregant-mes") { RodetaDeFila() }
    }
}

/**
 * Featured tags, keyed by id rather than name, with a post count as subtitle.
 */
private fun LazyListScope.seccioDeDestacades(
    estat: EstatEtiquetes,
    viewModel: ViewModelEtiquetes,
    onObreEtiqueta: (String) -> Unit,
) {
    val seccio = estat.destacades
    val visibles = seccio.elements.filter { hiEncaixa(it.name, estat.filtre) }

    item(key = "estat-destacades") {
        EstatDeSeccio(
            seccio = seccio,
            capVisible = visibles.isEmpty(),
            filtre = estat.filtre,
            buida = R.string.etiquetes_sense_destacades,
            onReintenta = viewModel::carregaDestacades,
        )
    }

    items(visibles.size, key = { "destacada:${visibles[it].id}" }) { index ->
        val etiqueta = visibles[index]
        FilaDEtiqueta(
            nom = etiqueta.name,
            onObre = { onObreEtiqueta(etiqueta.name) },
            subtitol = etiqueta.quantsTuts
                .takeIf { it > 0 }
                ?.let { pluralStringResource(R.plurals.etiquetes_publicacions, it, it) },
        ) {
            BotoEtiquetaDestacada(viewModel, etiqueta, estat)()
        }
    }
}

/**
 * Custom lists, matched by title or by primary tag. For example, filter "cat" keeps a list titled
 * "Notes" whose primary tag is "catala".
 */
private fun LazyListScope.seccioDeLlistes(
    estat: EstatEtiquetes,
    onObreLlista: (String) -> Unit,
    onEditaLlista: (LlistaDEtiquetes) -> Unit,
) {
    val llistes = estat.llistes.filter {
        hiEncaixa(it.titol, estat.filtre) || hiEncaixa(it.etiquetaPrimaria, estat.filtre)
    }

    // An empty result shows a single message and returns early. A blank filter gives the no-lists
    // text with a help line, and a non-blank filter gives the no-match text without help.
    if (llistes.isEmpty()) {
        item(key = "llistes-buides") {
            MissatgeCentrat(
                text =
                    if (estat.filtre.isBlank()) {
                        stringResource(R.string.etiquetes_sense_llistes)
                    } else {
                        stringResource(R.string.etiquetes_sense_coincidencies, estat.filtre)
                    },
                ajuda = stringResource(R.string.etiquetes_llistes_ajuda)
                    .takeIf { estat.filtre.isBlank() },
            )
        }
        return
    }

    // Rows are keyed by list id. Tapping the row opens the list, and its edit button opens the
    // form with this list, which then counts as existing.
    items(llistes.size, key = { "llista:${llistes[it].id}" }) { index ->
        val llista = llistes[index]
        FilaDeLlista(
            llista = llista,
            onObre = { onObreLlista(llista.id) },
            onEdita = { onEditaLlista(llista) },
        )
    }
}

/**
 * El que es mostra mentre una secció encara no té res: càrrega, error amb el seu botó, o el missatge
 * de com és de buida (o que cap etiqueta coincideix amb el filtre).
 */
@Composable
private fun <T> EstatDeSeccio(
    seccio: SeccioDEtiquetes<T>,
    capVisible: Boolean,
    filtre: String,
    buida: Int,
    onReintenta: () -> Unit,
) {
    // Branch order matters. Loading with nothing loaded wins, and an error only takes over the
    // section when no elements are loaded. With an error but some elements, the branches fall
    // through to the filter checks. If loaded tags all pass the filter, nothing is drawn at all.
    when {
        seccio.buidaICarregant -> RodetaDeFila()

        seccio.error != null && seccio.elements.isEmpty() -> {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = seccio.error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                Button(onClick = onReintenta) { TextReintenta() }
            }
        }

        capVisible && filtre.isNotBlank() ->
            MissatgeCentrat(stringResource(R.string.etiquetes_sense_coincidencies, filtre))

        capVisible -> MissatgeCentrat(stringResource(buida))
    }
}

@Composable
private fun Selector(
    pestanya: PestanyaDEtiquetes,
    onTria: (PestanyaDEtiquetes) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The selected index is the tab's position in `PestanyaDEtiquetes.entries`, so tabs appear in
    // enum declaration order.
    SecondaryTabRow(
        selectedTabIndex = PestanyaDEtiquetes.entries.indexOf(pestanya),
        modifier = modifier,
        containerColor = Color.Transparent,
    ) {
        for (opcio in PestanyaDEtiquetes.entries) {
            Tab(
                selected = pestanya == opcio,
                onClick = { onTria(opcio) },
            ) {
                Text(
                    text = stringResource(
                        when (opcio) {
                            PestanyaDEtiquetes.TENDENCIA -> R.string.etiquetes_pestanya_tendencia
                            PestanyaDEtiquetes.LLISTES -> R.string.etiquetes_pestanya_llistes
                            PestanyaDEtiquetes.SEGUINT -> R.string.etiquetes_pestanya_seguint
                            PestanyaDEtiquetes.DESTACADES -> R.string.etiquetes_pestanya_destacades
                        },
                    ),
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun FilaDeLlista(
    llista: LlistaDEtiquetes,
    onObre: () -> Unit,
    onEdita: () -> Unit,
) {
    // Clipping before `clickable` keeps the touch ripple inside the container's rounded shape.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(FORMA_DE_CONTENIDOR)
            .clickable(onClick = onObre),
        shape = FORMA_DE_CONTENIDOR,
        color = MaterialTheme.colorScheme.surfaceContainer,
        shadowElevation = 2.dp,
    ) {
        Row(
            modifier =
                Modifier.padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The text column takes the leftover width with weight 1, so long titles ellipsize and
            // the edit button stays visible at the end.
            Column(Modifier.weight(1f)) {
                Text(
                    text = llista.titol,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = "#${llista.etiquetaPrimaria}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Amb què filtra la llista, per llegir-ho sense obrir-la.
                resumDeFiltres(llista)?.let { text ->
                    Text(
                        text = text,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            IconButton(onClick = onEdita) { IconaEditar() }
        }
    }
}

/** Resum en una línia dels filtres d'una llista, o null si no en té cap. */
@Composable
private fun resumDeFiltres(llista: LlistaDEtiquetes): String? {
    // Joins the non-empty filter groups with " · ". Tag groups use literal "any", "all" and "none"
    // prefixes, and the two flags use string resources. For example, qualsevol [a, b] and excloses
    // [c] give "any: #a, #b · none: #c". It is composable only because of `stringResource`.
    val filtres = llista.filtres
    if (filtres.buit) return null
    return buildList {
        if (filtres.qualsevol.isNotEmpty()) {
            add("any: " + filtres.qualsevol.joinToString { "#$it" })
        }
        if (filtres.totes.isNotEmpty()) {
            add("all: " + filtres.totes.joinToString { "#$it" })
        }
        if (filtres.excloses.isNotEmpty()) {
            add("none: " + filtres.excloses.joinToString { "#$it" })
        }
        if (filtres.nomesLocal) {
            add(stringResource(R.string.llista_nomes_local))
        }
        if (filtres.nomesMitjans) {
            add(stringResource(R.string.llista_nomes_mitjans))
        }
    }.joinToString(" · ")
}

/** Diàleg per escriure el nom d'una etiqueta nova. */
@Composable
private fun DialegDAfegirEtiqueta(
    onAfegeix: (String) -> Unit,
    onTanca: () -> Unit,
) {
    // The typed name is remembered inside the dialog. It starts empty each time the dialog enters
    // composition, since closing it removes it from composition.
    var nom by remember { mutableStateOf("") }
    // Confirm stays disabled until `nomDEtiquetaNormalitzat` yields something non-empty. Tapping
    // outside or cancelling calls `onTanca`.
    AlertDialog(
        onDismissRequest = onTanca,
        confirmButton = {
            TextButton(
                onClick = { onAfegeix(nom) },
                enabled = nomDEtiquetaNormalitzat(nom).isNotEmpty(),
            ) {
                TextAfegeix()
            }
        },
        dismissButton = {
            TextButton(onClick = onTanca) { TextCancella() }
        },
        title = { TitolDialegAfegir() },
        text = {
            CampDeText(
                valor = nom,
                onCanvia = { nom = it },
                text = stringResource(R.string.etiquetes_nom),
                ajuda = stringResource(R.string.etiquetes_nom_exemple),
                modifier = Modifier.fillMaxWidth(),
                opcionsDeTeclat = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                ),
            )
        },
    )
}

@Composable
internal fun RodetaDeFila() {
    // A full-width row that centres a 28 dp spinner, used both for a section's first load and for
    // the paging row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(28.dp))
    }
}

@Composable
private fun MissatgeCentrat(
    text: String,
    ajuda: String? = null,
) {
    // The optional help line is drawn under the main text only when `ajuda` is non-null.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        ajuda?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun Avis(text: String, modifier: Modifier = Modifier) {
    // A full-width strip in the error container colours, which the caller places at the top of the
    // content.
    Text(
        text = text,
        modifier =
            modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.errorContainer)
                .padding(8.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.labelMedium,
        textAlign = TextAlign.Center,
    )
}

/**
 * Filtratge en local: el filtre, sense espais als extrems ni el "#" inicial, ha de ser dins del nom,
 * sense distingir majúscules. Un filtre buit ho deixa passar tot.
 */
private fun hiEncaixa(nom: String, filtre: String): Boolean {
    // For example, filter "  #Kot " becomes "Kot" and matches "kotlin". A filter of just "#"
    // becomes empty and lets every name through.
    val neteja = filtre.trim().removePrefix("#")
    return neteja.isEmpty() || nom.contains(neteja, ignoreCase = true)
}

/** A quina distància del final es comença a demanar la pàgina següent de les seguides. */
private const val MARGE_DE_CARREGA = 5
