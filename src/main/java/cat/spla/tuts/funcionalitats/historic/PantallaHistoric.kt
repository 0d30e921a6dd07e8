/*
 * Shows the edit history of one post for one account: a Hilt view model, keyed by account and post
 * id, loads the history and exposes a state flow. The screen switches on that state between a
 * spinner, an error with a retry button, and a lazy list of version cards. The floating top bar
 * blurs the content behind it: the body records itself into a shared background layer, and the bar
 * reads that layer back. The scaffold's padding is passed down to the list, so items scroll under
 * the bar but the first and last ones stay clear of it.
 */
package cat.spla.tuts.funcionalitats.historic

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.timeline.AdjuntsDelTut
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.gravaAlFons
import cat.spla.tuts.interficie.efectes.recordaCapaDeFons
import cat.spla.tuts.interficie.format.contingutAmbEnllacos
import cat.spla.tuts.interficie.format.dataAbsoluta
import cat.spla.tuts.interficie.navegacio.recordaObridorDEnllacos
import cat.spla.tuts.interficie.tema.LocalMidaTextTuts
import cat.spla.tuts.interficie.tema.alcadaDeLinia
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Mencio
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Historial d'edicions d'un tut: la versió original i cada edició. */
@Composable
fun PantallaHistoric(
    compte: Compte,
    idTut: String,
    onEnrere: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key holds both the account id and the post id, so each pair gets its own view model
    // instance; with a fixed key, a second history opened under the same owner would reuse the
    // first model. The factory receives the account and id only once, at creation.
    val historic = hiltViewModel<ViewModelHistoric, ViewModelHistoric.Fabrica>(
        key = "historic:${compte.id}:$idTut",
        creationCallback = { fabrica -> fabrica.crea(compte, idTut) },
    )
    // Collection pauses while the lifecycle is below STARTED, so no state updates arrive while the
    // screen is in the background.
    val estat by historic.estat.collectAsStateWithLifecycle()
    // The same layer must reach both gravaAlFons on the body and fonsDifuminat on the bar, or the
    // bar has nothing to blur.
    val capaDeFons = recordaCapaDeFons()

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column {
                FranjaDeBarraDEstat()
                // The clip comes before the blur and background so both stay inside the pill.
                // RoundedCornerShape(50) is a percentage, which makes the ends fully round at any
                // height.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(50))
                        .fonsDifuminat(capaDeFons)
                        .background(colorDeBarraFlotant())
                        .border(
                            BorderStroke(
                                0.5.dp,
                                MaterialTheme.colorScheme.outlineVariant,
                            ),
                            RoundedCornerShape(50),
                        ),
                ) {
                    // The surrounding Box already draws the background, and the status bar strip
                    // above handles the top inset. The app bar therefore gets a transparent
                    // container and zero insets so it adds neither.
                    CenterAlignedTopAppBar(
                        title = ComposableSingletonsPantallaHistoricKt.`lambda1272827432App`,
                        navigationIcon = {
                            IconButton(onClick = onEnrere) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = stringResource(R.string.accio_enrere),
                                )
                            }
                        },
                        actions = {},
                        expandedHeight = ALCADA_BARRA_FLOTANT,
                        windowInsets = WindowInsets(0, 0, 0, 0),
                        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                            containerColor = Color.Transparent,
                        ),
                    )
                }
            }
        },
    ) { farcits ->
        Box(modifier = Modifier.fillMaxSize().gravaAlFons(capaDeFons)) {
            // The delegated estat cannot be smart cast, so it is captured in e first. The Error
            // and Mostrant branches can then read their fields.
            when (val e = estat) {
                EstatHistoric.Carregant -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                    )
                }
                is EstatHistoric.Error -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // When the error carries a limit instant, the screen shows the localized
                        // limit message with that time as a short clock time. Otherwise it shows
                        // the raw error message.
                        Text(
                            e.limitSuperat?.let {
                                stringResource(R.string.perfil_limit_superat, it.horaDe())
                            } ?: e.missatge,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center,
                        )
                        // Retry calls carrega on the same view model instance; the resulting state
                        // change drives the recomposition.
                        Button(onClick = historic::carrega) {
                            Text(stringResource(R.string.index_reintentar))
                        }
                    }
                }
                is EstatHistoric.Mostrant -> Versions(
                    versions = e.versions,
                    farcitSuperior = farcits.calculateTopPadding(),
                    farcitInferior = farcits.calculateBottomPadding(),
                )
            }
        }
    }
}

/**
 * Lists the versions in the order given, with the scaffold's top padding above the first card.
 * Below the last card it leaves the scaffold's bottom padding plus 16 dp; for example, a 24 dp
 * bottom inset gives 40 dp.
 */
@Composable
private fun Versions(
    versions: List<VersioDeTut>,
    farcitSuperior: Dp,
    farcitInferior: Dp,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            top = farcitSuperior,
            bottom = 16.dp + farcitInferior,
        ),
    ) {
        // Each edit's creation time is the item key, so creation times must be unique within the
        // list, since LazyColumn rejects duplicate keys. Stable keys keep the scroll position and
        // item state when the list is replaced.
        items(versions, key = { it.edicio.creatA }) { versio ->
            CellaDeVersio(versio)
        }
    }
}

/** Una versió del tut: etiqueta, data, avís, contingut i adjunts de l'edició. */
@Composable
private fun CellaDeVersio(versio: VersioDeTut) {
    val edicio = versio.edicio
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        shadowElevation = 2.dp,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label comes from esOriginal alone; every version that is not the original
                // shows the edited label.
                Text(
                    text = stringResource(
                        if (versio.esOriginal) R.string.historic_original
                        else R.string.historic_editat,
                    ),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    dataAbsoluta(edicio.creatA),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // A warning that is empty or only whitespace hides this line entirely.
            if (edicio.avisContingut.isNotBlank()) {
                Text(
                    edicio.avisContingut,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The post text size comes from the composition local, and the line height is derived
            // from it. The body therefore follows the user's text scale rather than the fixed
            // bodyMedium size.
            val escalaDeText = LocalMidaTextTuts.current
            // Mentions are passed as an empty list and the profile callback does nothing, so the
            // history opens links but never profiles. The remember keeps that no-op lambda the
            // same object across recompositions.
            Text(
                text = contingutAmbEnllacos(
                    html = edicio.content,
                    mencions = emptyList<Mencio>(),
                    onObrePerfil = remember { { _: String -> } },
                    onObreEnllac = recordaObridorDEnllacos(),
                ),
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = escalaDeText,
                    lineHeight = escalaDeText.alcadaDeLinia,
                ),
            )
            // Attachments are drawn only when the edit has some, and the edit's sensitive flag is
            // passed through with them.
            if (edicio.adjunts.isNotEmpty()) {
                AdjuntsDelTut(
                    edicio.adjunts,
                    edicio.sensitive,
                    Modifier.padding(top = 2.dp),
                )
            }
        }
    }
}

/** L'hora curta d'una instantània, en la zona horària del sistema. */
private fun Instant.horaDe(): String =
    DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        .withZone(ZoneId.systemDefault())
        .format(this)
