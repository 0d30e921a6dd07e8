/*
 * Builds the search screen: a floating, blurred top bar with the account menu and the query field,
 * then one lazy list that starts with the search-type tabs. State comes from the view model's
 * `estat` flow. User actions go back as method references on the view model: typing, clearing,
 * switching type, favourite, boost and follow. Navigation is handed to the caller's callbacks.
 * When there is a query, `resultats` fills the list; otherwise `tendencies` does. Each of them
 * adds exactly one of loading, error, empty or list content, then returns early. The row
 * composables and the small header, spinner and message helpers render the individual items.
 */
package cat.spla.tuts.funcionalitats.cerca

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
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
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.arrel.MenuComptes
import cat.spla.tuts.funcionalitats.etiqueta.FilaDEtiqueta
import cat.spla.tuts.funcionalitats.etiqueta.subtitolDePersones
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.timeline.CellaTut
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.format.ProveidorDAra
import cat.spla.tuts.interficie.navegacio.recordaObridorDEnllacos
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.EnllacEnTendencia
import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos
import cat.spla.tuts.sistema.xarxa.models.Relacio
import cat.spla.tuts.sistema.xarxa.models.Status
import coil3.compose.AsyncImage
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Pantalla de cerca: una barra flotant amb el menú de comptes i el camp de consulta, el selector
 * de tipus i, segons si hi ha consulta, els resultats o les tendències.
 */
@Composable
fun PantallaCerca(
    compte: Compte,
    viewModel: ViewModelCerca,
    capa: GraphicsLayer,
    farcitInferior: Dp,
    onAfegeixCompte: () -> Unit,
    onObreConfiguracio: () -> Unit,
    onObreTut: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection pauses while the lifecycle is below STARTED, and every branch below reads this
    // one snapshot, so each new state from the view model triggers a recomposition of the whole
    // screen.
    val estat by viewModel.estat.collectAsStateWithLifecycle()
    // En tornar a la pantalla es recarreguen les tendències si cal.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // This runs on every resume, not only the first composition. Whether anything is actually
        // fetched is left to the view model, because the call itself is unconditional.
        viewModel.carregaTendenciesSiCal()
    }
    // With zero content insets the scaffold adds no system padding of its own. The top offset
    // comes from the measured top bar through `encoixinat`, and the bottom offset comes from
    // `farcitInferior` supplied by the caller.
    Scaffold(
        contentWindowInsets = WindowInsets(0),
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                FranjaDeBarraDEstat()

                // Modifier order matters here. The clip comes first so that the blurred layer and
                // the tint are both cut to the pill shape (RoundedCornerShape(50) means fully
                // rounded ends). The border is drawn last, on top, with the same shape so it
                // follows that outline.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(50))
                        .fonsDifuminat(capa)
                        .background(colorDeBarraFlotant())
                        .border(
                            border = BorderStroke(
                                width = 0.5.dp,
                                color = MaterialTheme.colorScheme.outlineVariant
                            ),
                            shape = RoundedCornerShape(50)
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(
                        modifier = Modifier.padding(start = 4.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The account menu sits at the start of the pill. The text field takes the
                        // remaining width through weight(1f), so the menu keeps its natural size.
                        MenuComptes(compte, onAfegeixCompte, onObreConfiguracio)
                        // This is a controlled field: the shown text is `estat.consulta`, and each
                        // edit goes to `canviaConsulta`. The field therefore changes only once the
                        // view model publishes new state. The transparent container and indicator
                        // colours let the pill's blurred background show through.
                        TextField(
                            value = estat.consulta,
                            onValueChange = viewModel::canviaConsulta,
                            modifier = Modifier.weight(1f),
                            placeholder = { Text(text = stringResource(R.string.cerca_placeholder)) },
                            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                            trailingIcon = {
                                if (estat.teConsulta) {
                                    // The clear button exists only while there is a query. Calling
                                    // `neteja` makes `teConsulta` false, which switches the list
                                    // below from results back to trends.
                                    IconButton(onClick = viewModel::neteja) {
                                        Icon(Icons.Filled.Clear, contentDescription = stringResource(R.string.cerca_neteja))
                                    }
                                }
                            },
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent,
                                disabledContainerColor = Color.Transparent,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                            ),
                        )
                    }
                }
            }
        },
    ) { encoixinat ->
        ProveidorDAra {
            // The list fills the whole screen. Its content padding offsets only the items, so the
            // first item starts below the floating bar and the last one clears the caller's bottom
            // inset.
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding =
                PaddingValues(
                    start = 0.dp,
                    top = encoixinat.calculateTopPadding(),
                    end = 0.dp,
                    bottom = farcitInferior
                )
            ) {
                // Selector de tipus, comú a la consulta i a les tendències.
                item {
                    // The selector is the first item in both branches. It therefore scrolls away
                    // with the content instead of staying pinned under the bar.
                    Selector(
                        tipus = estat.tipus,
                        onTria = viewModel::canviaTipus,
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                }
                // The branch is chosen only by `teConsulta`. `alternaSeguiment` is passed only to
                // the trends path, since only suggested accounts get a follow button.
                if (estat.teConsulta) {
                    resultats(
                        estat,
                        compte,
                        viewModel::alternaFavorit,
                        viewModel::alternaImpuls,
                        onObreTut,
                        onObrePerfil,
                        onObreEtiqueta,
                        onObreComptes,
                        onObreHistoric,
                        onObreCites,
                        onObreCompositor,
                    )
                } else {
                    tendencies(
                        estat,
                        compte,
                        viewModel::alternaFavorit,
                        viewModel::alternaImpuls,
                        viewModel::alternaSeguiment,
                        onObreTut,
                        onObrePerfil,
                        onObreEtiqueta,
                        onObreComptes,
                        onObreHistoric,
                        onObreCites,
                        onObreCompositor,
                    )
                }
            }
        }
    }
}

/** Un segment per categoria de cerca. */
@Composable
private fun Selector(tipus: TipusDeCerca, onTria: (TipusDeCerca) -> Unit, modifier: Modifier = Modifier) {
    // `selectedTabIndex` uses the enum ordinal, which matches because the tabs are emitted in
    // `TipusDeCerca.entries` order. Reordering the enum reorders both together.
    SecondaryTabRow(selectedTabIndex = tipus.ordinal, modifier = modifier, containerColor = Color.Transparent) {
        TipusDeCerca.entries.forEach { t ->
            Tab(selected = tipus == t, onClick = { onTria(t) }) {
                // The `when` is exhaustive over the enum, so adding a new search type will not
                // compile until it gets a label here and branches in `resultats` and `tendencies`.
                val etiqueta = when (t) {
                    TipusDeCerca.TUTS -> R.string.cerca_tuts
                    TipusDeCerca.ETIQUETES -> R.string.cerca_etiquetes
                    TipusDeCerca.PERSONES -> R.string.cerca_persones
                    TipusDeCerca.NOTICIES -> R.string.cerca_enllacos
                }
                Text(
                    text = stringResource(etiqueta),
                    modifier = Modifier.padding(vertical = 12.dp, horizontal = 4.dp),
                    style = MaterialTheme.typography.titleSmall,
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Carregant, error, resultats o l'estat buit de la consulta. */
private fun LazyListScope.resultats(
    estat: EstatCerca,
    compte: Compte,
    onFavorit: (Status) -> Unit,
    onImpuls: (Status) -> Unit,
    onObreTut: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
) {
    // Les notícies mostren els enllaços en tendència, que no depenen de la consulta.
    if (estat.tipus != TipusDeCerca.NOTICIES && estat.cercant && !estat.hiHaResultats) {
        // The spinner appears only while a search runs and nothing is shown yet, so existing
        // results stay visible during a new search. The early return keeps any later item from
        // being added after the spinner.
        item { Carregant() } ; return
    }
    // The property is copied into a local val so that it can be smart-cast to non-null for
    // `MissatgeCentrat`. This check runs before the empty check and applies to the news tab too.
    val error = estat.error
    if (error != null) {
        item { MissatgeCentrat(error) } ; return
    }
    // An empty message needs both a finished answer and no results. For example, with tipus
    // PERSONES, haRespost true and no accounts, this shows `cerca_sense_resultats`. If neither
    // `cercant` nor `haRespost` is set, control falls through to the `when` below, and with no
    // results nothing appears under the tabs.
    if (estat.tipus != TipusDeCerca.NOTICIES && estat.haRespost && !estat.hiHaResultats) {
        item {
            MissatgeCentrat(stringResource(if (estat.tipus == TipusDeCerca.TUTS) R.string.cerca_sense_tuts else R.string.cerca_sense_resultats))
        } ; return
    }
    // Keys must be unique within the list. The kind prefix keeps a tut id, a tag name and an
    // account id from ever producing the same key.
    when (estat.tipus) {
        TipusDeCerca.TUTS -> items(estat.tuts, key = { "tut:" + it.id }) { tut ->
            CellaDeResultat(tut, compte, onFavorit, onImpuls, onObreTut, onObrePerfil, onObreEtiqueta, onObreComptes, onObreHistoric, onObreCites, onObreCompositor)
        }
        TipusDeCerca.ETIQUETES -> items(estat.etiquetes, key = { "etiqueta:" + it.name }) { u ->
            FilaDEtiqueta(nom = u.name, onObre = { onObreEtiqueta(u.name) }, subtitol = subtitolDePersones(u), corba = u.usosPerDia)
        }
        TipusDeCerca.PERSONES -> items(estat.comptes, key = { "compte:" + it.id }) { c ->
            FilaDeCompte(c, { onObrePerfil(c.id) })
        }
        // With a query, the news tab still lists the trending links, the same data as the trends
        // view.
        TipusDeCerca.NOTICIES -> items(estat.enllacosEnTendencia, key = { "enllac:" + it.url }) { e ->
            FilaDEnllac(e)
        }
    }
}

/**
 * Tendències que es mostren sense consulta: tuts, etiquetes i comptes suggerits, i els enllaços
 * en tendència a la categoria de notícies.
 */
private fun LazyListScope.tendencies(
    estat: EstatCerca,
    compte: Compte,
    onFavorit: (Status) -> Unit,
    onImpuls: (Status) -> Unit,
    onSegueix: (CompteRemot) -> Unit,
    onObreTut: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
) {
    // Mentre no s'ha carregat cap tendència, l'indicador de càrrega.
    if (estat.carregantTendencies && !estat.teTendencies) { item { Carregant() } ; return }
    // The single spinner above covers the first load. After that, each tab checks only its own
    // list and shows its own empty message, so one empty category does not hide the others.
    when (estat.tipus) {
        TipusDeCerca.TUTS -> {
            if (estat.tutsEnTendencia.isEmpty()) { item { MissatgeCentrat(stringResource(R.string.cerca_cap_tendencia)) } ; return }
            item {
                // A refresh time of 0 or less is treated as "unknown": for 0L, `takeIf` gives null
                // and the header shows no time. A positive epoch-millisecond value is formatted as
                // a local time of day.
                Capcalera(
                    stringResource(R.string.cerca_tuts_tendencia),
                    estat.tendenciesRefrescadesEl.takeIf { it > 0L }?.let {
                        stringResource(R.string.cerca_darrer_refresc, horaAmbSegons(Instant.ofEpochMilli(it)))
                    },
                )
            }
            // The "tuttendencia:" prefix differs from the results prefix "tut:", so the same
            // status seen in both modes gets distinct keys.
            items(estat.tutsEnTendencia, key = { "tuttendencia:" + it.id }) { tut ->
                CellaDeResultat(tut, compte, onFavorit, onImpuls, onObreTut, onObrePerfil, onObreEtiqueta, onObreComptes, onObreHistoric, onObreCites, onObreCompositor)
            }
        }
        TipusDeCerca.ETIQUETES -> {
            if (estat.etiquetesEnTendencia.isEmpty()) { item { MissatgeCentrat(stringResource(R.string.cerca_cap_tendencia)) } ; return }
            // Trending tags reuse the same row as tag search results, with a plain section header
            // that has no time.
            item { Capcalera(stringResource(R.string.cerca_en_tendencia), null) }
            items(estat.etiquetesEnTendencia, key = { "tendencia:" + it.name }) { u ->
                FilaDEtiqueta(nom = u.name, onObre = { onObreEtiqueta(u.name) }, subtitol = subtitolDePersones(u), corba = u.usosPerDia)
            }
        }
        TipusDeCerca.PERSONES -> {
            // Each suggested account looks up its relationship by id and is marked busy while its
            // id is in `seguintAra`. The busy flag disables its button until the follow request
            // finishes.
            if (estat.comptesSuggerits.isEmpty()) { item { MissatgeCentrat(stringResource(R.string.cerca_cap_suggerit)) } ; return }
            item { Capcalera(stringResource(R.string.cerca_a_qui_seguir), null) }
            items(estat.comptesSuggerits, key = { "suggerit:" + it.id }) { c ->
                FilaDeCompte(c, { onObrePerfil(c.id) }, relacio = estat.relacions[c.id], ocupat = c.id in estat.seguintAra, onSegueix = { onSegueix(c) })
            }
        }
        // The news tab has no section header; the links follow the selector directly.
        TipusDeCerca.NOTICIES -> {
            if (estat.enllacosEnTendencia.isEmpty()) { item { MissatgeCentrat(stringResource(R.string.cerca_cap_tendencia)) } ; return }
            items(estat.enllacosEnTendencia, key = { "enllac:" + it.url }) { e ->
                FilaDEnllac(e)
            }
        }
    }
}

/** Una cel·la de tut reutilitzant el component comú de la línia de temps. Els favorits i
 *  l'impuls passen pel model de vista tant als resultats com a les tendències. */
@Composable
private fun CellaDeResultat(
    tut: Status,
    compte: Compte,
    onFavorit: (Status) -> Unit,
    onImpuls: (Status) -> Unit,
    onObreTut: (Status) -> Unit,
    onObrePerfil: (String) -> Unit,
    onObreEtiqueta: (String) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreHistoric: (String) -> Unit,
    onObreCites: (String) -> Unit,
    onObreCompositor: (Compositor) -> Unit,
) = CellaTut(
    tut = tut,
    onFavorit = { onFavorit(tut) },
    onImpuls = { onImpuls(tut) },
    onRespon = { onObreCompositor(Compositor.Resposta(tut)) },
    onObrePerfil = onObrePerfil,
    onObreEtiqueta = onObreEtiqueta,
    compte = compte,
    onObreComptes = onObreComptes,
    onObreCompositor = onObreCompositor,
    onObreHistoric = onObreHistoric,
    onObreCites = onObreCites,
    onObreConversa = onObreTut,
)

/** Cel·la d'un compte (cerca de persones i suggeriments). [onSegueix], si es dona, hi
 *  afegeix el botó de seguiment amb l'etiqueta segons la [relacio]; mentre [ocupat] el
 *  botó queda desactivat. */
@Composable
private fun FilaDeCompte(
    compte: CompteRemot,
    onObre: () -> Unit,
    relacio: Relacio? = null,
    ocupat: Boolean = false,
    onSegueix: (() -> Unit)? = null,
) {
    // The clip comes before `clickable` so the ripple stays inside the rounded shape. The Surface
    // gets the same shape so that its shadow matches.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onObre),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        tonalElevation = 0.dp,
        shadowElevation = 2.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar is cropped to a circle. Its `surfaceVariant` background fills the circle
            // while the image loads or if it fails.
            AsyncImage(
                model = compte.avatar, contentDescription = null,
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop
            )
            Column(Modifier.weight(1f)) {
                // A null or blank display name falls back to the username. For example, "" becomes
                // null through `ifBlank`, and then `username` is shown.
                Text(
                    text = compte.nomVisible?.ifBlank { null } ?: compte.username,
                    fontWeight = FontWeight.SemiBold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = "@" + compte.acct, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // A follow button is added only when `onSegueix` is given. Search results pass none,
            // so only suggestions show one.
            if (onSegueix != null) {
                // A null relationship counts as neither following nor requested, which gives the
                // filled "follow" button. Both buttons call the same `onSegueix`, so the view
                // model decides what a tap does.
                val segueix = relacio?.following == true
                val sollicitat = relacio?.requested == true
                if (segueix || sollicitat) {
                    // Ja la segueix o hi té una sol·licitud en curs.
                    OutlinedButton(
                        onClick = onSegueix,
                        modifier = Modifier.heightIn(min = ALCADA_DEL_BOTO),
                        enabled = !ocupat,
                        contentPadding = FARCIT_DEL_BOTO,
                    ) {
                        // A pending request takes priority over following: with both flags true,
                        // the label reads "request sent".
                        Text(
                            text = stringResource(
                                if (sollicitat) R.string.perfil_sollicitud_enviada
                                else R.string.perfil_deixa_de_seguir
                            ),
                            maxLines = 1,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                } else {
                    // Both button variants share the same minimum height and padding constants, so
                    // the row does not change size when the state flips.
                    Button(
                        onClick = onSegueix,
                        modifier = Modifier.heightIn(min = ALCADA_DEL_BOTO),
                        enabled = !ocupat,
                        contentPadding = FARCIT_DEL_BOTO,
                    ) { Text(stringResource(R.string.perfil_segueix)) }
                }
            }
        }
    }
}

/** Cel·la d'un enllaç en tendència (pestanya de notícies): un Surface clicable com el dels
 *  comptes, amb la miniatura al davant i el proveïdor, el títol, l'autor i el nombre de
 *  publicacions. S'obre amb l'obridor d'enllaços. */
@Composable
private fun FilaDEnllac(enllac: EnllacEnTendencia) {
    // The opener is obtained once per composition of the row and is called with the link's URL
    // when the card is clicked.
    val obre = recordaObridorDEnllacos()
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(20.dp))
            .clickable { obre(enllac.url) },
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        tonalElevation = 0.dp,
        shadowElevation = 2.dp,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The thumbnail is drawn only when the link has an image. Without one, the weighted
            // text column takes the full width.
            enllac.image?.let { url ->
                AsyncImage(
                    model = url, contentDescription = null,
                    modifier = Modifier
                        .size(72.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    contentScale = ContentScale.Crop,
                )
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // El nom del proveïdor, si n'hi ha, per damunt del títol.
                if (enllac.nomDelProveidor.isNotBlank()) {
                    // The provider name is shown only when it is not blank, uppercased and limited
                    // to one line above the title.
                    Text(
                        enllac.nomDelProveidor.uppercase(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The title may use up to three lines before it is ellipsized, unlike the
                // single-line provider, author and count.
                Text(
                    text = enllac.title,
                    fontWeight = FontWeight.SemiBold, maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The author line is added only when the link has an author; the name is inserted
                // into the localized "by" string.
                enllac.autor?.let { nom ->
                    Text(
                        stringResource(R.string.cerca_enllac_per, nom),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The count is shown only when it is positive. The number serves both as the
                // plural quantity and as the format argument: 1 picks the singular form, and 5
                // picks the plural form showing "5".
                if (enllac.publicacions > 0) {
                    Text(
                        text = pluralStringResource(
                            R.plurals.cerca_publicacions,
                            enllac.publicacions,
                            enllac.publicacions,
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/** Capçalera de secció de les tendències, amb l'hora opcional a la dreta. */
@Composable
internal fun Capcalera(text: String, hora: String? = null) {
    // The title takes the remaining width through weight(1f) and ellipsizes, so an optional time
    // at the end always keeps its full width.
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text.uppercase(), modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelMedium,
        )
        hora?.let {
            Text(
                text = it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Formats only the time of day in the localized MEDIUM style, in the device's default zone. The
 * zone is required because an Instant carries none, and the time fields could not be resolved
 * without it.
 */
private fun horaAmbSegons(instant: Instant) =
    DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM)
        .withZone(ZoneId.systemDefault())
        .format(instant)

/**
 * Renders a centred progress indicator with 32dp padding, used as the single list item while a
 * result list or the trends are loading.
 */
@Composable
internal fun Carregant() = Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

/**
 * Renders a full-width, centred, muted text with 32dp padding, used as the single item for errors
 * and empty states.
 */
@Composable
internal fun MissatgeCentrat(missatge: String) = Text(
    text = missatge,
    modifier = Modifier
        .fillMaxWidth()
        .padding(32.dp),
    style = MaterialTheme.typography.bodyMedium,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    textAlign = TextAlign.Center,
)


/** Alçada mínima i farcit dels botons de seguiment de la fila de comptes. */
private val ALCADA_DEL_BOTO = 32.dp
/**
 * The vertical padding is zero, so the 32dp minimum height alone sets the button height, which
 * stays compact within the account row.
 */
private val FARCIT_DEL_BOTO = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
