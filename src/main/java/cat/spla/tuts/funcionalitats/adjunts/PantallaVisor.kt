package cat.spla.tuts.funcionalitats.adjunts

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cat.spla.tuts.interficie.MenuDesplegable
import cat.spla.tuts.R
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.crossfade
import kotlin.math.abs
import kotlinx.coroutines.launch

/** Factor de zoom que s'aplica en fer doble toc. */
private const val ESCALA_DE_DOBLE_TOC = 2.5f

/** Escala màxima del zoom. */
private const val ESCALA_MAXIMA = 5f

/** Fracció màxima de l'amplada que ocupa el text alternatiu desplegat. */
private const val FRACCIO_DEL_TEXT_ALT = 0.85f

/** Desplaçament vertical (en px) a partir del qual el gest de lliscar tanca el visor. */
private const val LLINDAR_DE_TANCAR = 220f

/** Distància de lliscada (en px) a partir de la qual el visor queda totalment transparent. */
private const val LLINDAR_DOPACITAT = 800f

/** Fons fosc semitransparent per als textos superposats. */
private val FOSC_TRANSPARENT = Color.Black.copy(alpha = 0.6f)

/**
 * Pantalla del visor de multimèdia: pager horitzontal entre els adjunts d'un tut, amb zoom i
 * desplaçament a les imatges i lliscament vertical per tancar el visor.
 */
@Composable
fun PantallaVisor(
    adjunts: List<AdjuntDelVisor>,
    inicial: Int,
    onEnrere: () -> Unit
) {
    if (adjunts.isEmpty()) {
        // Must return before rememberPagerState: with an empty list lastIndex is −1 and
        // coerceIn(0, −1) throws.
        return
    }
    val estatPager = rememberPagerState(
        initialPage = inicial.coerceIn(0, adjunts.lastIndex),
        pageCount = { adjunts.size }
    )
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val estatSnackbar = remember { SnackbarHostState() }

    /** Desplaçament vertical actual per al gest de tancar; fa que tot el visor segueixi el dit. */
    var arrossegamentVertical by remember { mutableFloatStateOf(0f) }
    // Opacitat segons la lliscada: 1f quan no s'arrossega, 0f quan s'arriba a LLINDAR_DOPACITAT.
    val fraccioOpacitat = 1f - (kotlin.math.abs(arrossegamentVertical) / LLINDAR_DOPACITAT).coerceAtMost(1f)
    // Si la pàgina actual està ampliada; mentre és cert, el gest de tancar es desactiva.
    var ampliada by remember(estatPager.currentPage) { mutableStateOf(false) }

    val pagina = adjunts.getOrNull(estatPager.currentPage)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = fraccioOpacitat))
            .pointerInput(ampliada) {
                // Keyed on ampliada so the block restarts when it changes. While zoomed it returns
                // without detecting, leaving vertical drags to the image's pan.
                if (ampliada) return@pointerInput
                detectVerticalDragGestures(
                    onVerticalDrag = { _, delta -> arrossegamentVertical += delta },
                    onDragEnd = {
                        if (kotlin.math.abs(arrossegamentVertical) > LLINDAR_DE_TANCAR) {
                            onEnrere()
                        } else {
                            arrossegamentVertical = 0f
                        }
                    },
                    onDragCancel = { arrossegamentVertical = 0f }
                )
            }
    ) {
        HorizontalPager(
            state = estatPager,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Moves only the pages with the finger; the controls below fade but stay in
                    // place.
                    translationY = arrossegamentVertical
                    alpha = fraccioOpacitat
                }
        ) { indexPagina ->
            val visor = adjunts[indexPagina]
            // Decides whether this page gets the player or only a still preview.
            val pantallaActual = estatPager.currentPage == indexPagina
            when {
                // Només la pàgina actual carrega el reproductor; la resta mostren una
                // previsualització estàtica.
                visor.esReproduible && pantallaActual -> Reproductor(visor)
                visor.esReproduible -> Previsualitzacio(visor)
                else -> ImatgeAmbZoom(visor) { ampliat ->
                    if (pantallaActual) ampliada = ampliat
                }
            }
        }
        // Controls superposats, fora de les zones reservades pel sistema.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = fraccioOpacitat }
                .windowInsetsPadding(WindowInsets.safeDrawing)
        ) {
            // Placed inside the safe-drawing padding so it never falls under the status bar or a
            // cutout.
            IconButton(
                onClick = onEnrere,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = stringResource(R.string.adjunt_tanca_visor),
                    tint = Color.White
                )
            }
            // The position counter is shown only when there is more than one adjunct.
            if (adjunts.size > 1) {
                Text(
                    text = stringResource(R.string.visor_posicio, estatPager.currentPage + 1, adjunts.size),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 16.dp)
                        .background(FOSC_TRANSPARENT, RoundedCornerShape(12.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            // The alt label appears only when the current adjunct has alternative text.
            pagina?.alt?.let { alt ->
                TextAlternatiu(alt, clau = estatPager.currentPage, modifier = Modifier.align(Alignment.BottomStart))
            }
            pagina?.let { p ->
                MenuDAccions(
                    esImatge = !p.esReproduible,
                    onComparteix = { scope.launch { comparteixVisor(p, context, estatSnackbar) } },
                    onDesa = { scope.launch { desaVisor(p, context, estatSnackbar) } },
                    onCopia = { scope.launch { copiaVisor(p, context, estatSnackbar) } },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(8.dp)
                )
            }
            SnackbarHost(
                hostState = estatSnackbar,
                modifier = Modifier.align(Alignment.BottomCenter),
                snackbar = { Snackbar(it) }
            )
        }
    }
}

/**
 * Imatge a pantalla completa amb zoom de pessic (fins a [ESCALA_MAXIMA]), doble toc per
 * commutar entre escala real i ampliada, i desplaçament mentre la imatge estigui ampliada.
 * Els desplaçaments que la imatge ja no pot seguir no es consumeixen, de manera que el pager
 * hi continua lliscant. Notifica via [onAmpliatChanged] si la imatge queda ampliada o no.
 */
@Composable
private fun ImatgeAmbZoom(visor: AdjuntDelVisor, onAmpliatChanged: (Boolean) -> Unit) {
    var escala by remember { mutableFloatStateOf(1f) }
    var desplacament by remember { mutableStateOf(Offset.Zero) }
    // Mida del viewport, mesurada amb onSizeChanged.
    var midaVista by remember { mutableStateOf(Size.Zero) }
    val context = LocalContext.current
    val painter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(context)
            .data(visor.url)
            .size(coil3.size.Size.ORIGINAL) // mida original, per poder ampliar sense perdre qualitat
            .crossfade(true)
            .build()
    )
    // Collected as state so the preview, spinner and error text recompose as loading progresses.
    val estatCoil by painter.state.collectAsState()

    // La imatge es pinta amb ContentScale.Fit: no ocupa tot el viewport, sinó la mida que en
    // deixa l'aspecte intrínsec.
    val mida = midaDibuixada(painter.intrinsicSize, midaVista)

    /** Si el gest encara pot seguir desplaçant la imatge en el sentit predominant. */
    fun potDesplacar(pan: Offset): Boolean {
        val marge = margeDe(mida, midaVista, escala)
        val semblaHoritzontal = abs(pan.x) > abs(pan.y)
        return if (semblaHoritzontal) {
            // Allowed while short of the edge, or when the pan points opposite to the current
            // offset (back toward the centre). At scale 1 the margin is 0 and the offset 0, so
            // this is false: the gesture is left unconsumed and the pager or the outer close drag
            // receives it.
            abs(desplacament.x) < marge.width || pan.x * desplacament.x < 0f
        } else {
            abs(desplacament.y) < marge.height || pan.y * desplacament.y < 0f
        }
    }

    /** Aplica l'escala i el desplaçament, limitats al marge disponible. */
    fun aplica(novaEscala: Float, desplacamentNou: Offset) {
        // Clamped here too, because double tap passes its scale straight in.
        escala = novaEscala.coerceIn(1f, ESCALA_MAXIMA)
        val marge = margeDe(mida, midaVista, escala)
        desplacament = Offset(
            x = desplacamentNou.x.coerceIn(-marge.width, marge.width),
            y = desplacamentNou.y.coerceIn(-marge.height, marge.height)
        )
        // Reported on every change, including pans, so the outer close gesture follows the current
        // state.
        onAmpliatChanged(escala > 1f)
    }

    val transformable = rememberTransformableState { centroide, zoomChange, panChange, _ ->
        val novaEscala = (escala * zoomChange).coerceIn(1f, ESCALA_MAXIMA)
        // Worked out from the clamped scale, so at ESCALA_MAXIMA a further pinch-out gives factor
        // 1 and the anchor offset doesn't drift.
        val factor = novaEscala / escala
        // Ancora el zoom al punt entre els dits (relatiu al centre de la vista) i hi suma el
        // desplaçament del gest.
        val centre = Offset(midaVista.width / 2f, midaVista.height / 2f)
        val puntRelatiu = centroide - centre
        // Keeps the image point under the fingers fixed while zooming, given the default centre
        // pivot. Example: puntRelatiu (100, 0), desplacament zero, factor 2 → new offset (-100,
        // 0), and the point drawn at +100 stays at +100.
        val desplacamentRepunt = puntRelatiu - (puntRelatiu - desplacament) * factor + panChange
        aplica(novaEscala, desplacamentRepunt)
    }

    // Mentre es fa el gest, instantani; amb el dit lliure, animat.
    val escalaAnimada by animateFloatAsState(
        targetValue = escala,
        animationSpec = if (transformable.isTransformInProgress) snap() else spring(),
        label = "escala"
    )
    val desplacamentAnimat by animateOffsetAsState(
        targetValue = desplacament,
        animationSpec = if (transformable.isTransformInProgress) snap() else spring(),
        label = "desplacament"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { midaVista = Size(it.width.toFloat(), it.height.toFloat()) }
            .transformable(transformable, canPan = ::potDesplacar)
            .pointerInput(mida, escala) {
                detectTapGestures(
                    onDoubleTap = {
                        val novaEscala =
                            if (escala > 1f) 1f else ESCALA_DE_DOBLE_TOC
                        aplica(novaEscala, Offset.Zero)
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // Mentre no arriba la imatge en alta resolució, mostra la previsualització al darrere.
        visor.urlPrevisualitzacio?.let { urlPrevisualitzacio ->
            if (estatCoil !is AsyncImagePainter.State.Success) {
                AsyncImage(
                    model = urlPrevisualitzacio,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = escalaAnimada
                            scaleY = escalaAnimada
                            translationX = desplacamentAnimat.x
                            translationY = desplacamentAnimat.y
                        },
                    contentScale = ContentScale.Fit
                )
            }
        }
        Image(
            painter = painter,
            contentDescription = visor.alt,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = escalaAnimada
                    scaleY = escalaAnimada
                    translationX = desplacamentAnimat.x
                    translationY = desplacamentAnimat.y
                },
            contentScale = ContentScale.Fit
        )
        when (estatCoil) {
            is AsyncImagePainter.State.Loading ->
                if (visor.urlPrevisualitzacio == null) {
                    CircularProgressIndicator(color = Color.White)
                }
            is AsyncImagePainter.State.Error -> Text(
                text = stringResource(R.string.visor_error_carrega),
                modifier = Modifier
                    .background(FOSC_TRANSPARENT, RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium
            )
            else -> Unit
        }
    }
}

/** Imatge fixa de previsualització d'un adjunt reproduïble que no és a la pàgina actual. */
@Composable
private fun Previsualitzacio(adjunt: AdjuntDelVisor) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(
            model = adjunt.urlPrevisualitzacio,
            contentDescription = adjunt.alt,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

/** Etiqueta que en tocar-la desplega o plega el text alternatiu; es plega en canviar de [clau]. */
@Composable
private fun TextAlternatiu(text: String, clau: Int, modifier: Modifier = Modifier) {
    // Keyed on clau (the page index), so it collapses when the page changes.
    var desplegat by remember(clau) { mutableStateOf(false) }
    Column(modifier = modifier.padding(start = 12.dp, bottom = 8.dp)) {
        AnimatedVisibility(visible = desplegat) {
            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth(FRACCIO_DEL_TEXT_ALT)
                    .padding(bottom = 6.dp)
                    .background(FOSC_TRANSPARENT, RoundedCornerShape(8.dp))
                    .padding(10.dp),
                color = Color.White,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(
            text = stringResource(R.string.tut_alt),
            modifier = Modifier
                .background(FOSC_TRANSPARENT, RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 5.dp)
                .pointerInput(clau) {
                    detectTapGestures(onTap = { desplegat = !desplegat })
                },
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/** Grandària amb què [ContentScale.Fit] pinta [intrinseca] dins del viewport [vista]. */
private fun midaDibuixada(intrinseca: Size, vista: Size): Size =
    when {
        // Before onSizeChanged has run the viewport is zero; returning Size.Zero makes margeDe
        // give a zero margin, so nothing can pan.
        vista.width <= 0f || vista.height <= 0f -> Size.Zero
        // Encara no es coneix la mida real de la imatge: s'usa el viewport sencer.
        intrinseca == Size.Unspecified -> vista
        intrinseca.width <= 0f || intrinseca.height <= 0f -> vista
        else -> {
            // Example: intrinsic 4000×3000 (ratio 1.333) in a 1080×2340 view → width min(1080,
            // 3120) = 1080, height min(2340, 810) = 810.
            val rao = intrinseca.width / intrinseca.height
            Size(
                width = minOf(vista.width, vista.height * rao),
                height = minOf(vista.height, vista.width / rao)
            )
        }
    }

/** Marge de desplaçament disponible: des de l'origen fins al límit per eix amb el zoom aplicat. */
private fun margeDe(dibuixada: Size, vista: Size, escala: Float): Size =
    if (dibuixada == Size.Zero) Size.Zero else Size(
        width = (dibuixada.width * escala - vista.width).div(2f).coerceAtLeast(0f),
        height = (dibuixada.height * escala - vista.height).div(2f).coerceAtLeast(0f)
    )

// -- MENÚ DE VISOR -------------------------------

/**
 * Menú de tres punts amb les accions sobre l'adjunt actual. Desar i copiar només s'ofereixen
 * per a les imatges.
 */
@Composable
private fun MenuDAccions(
    esImatge: Boolean,
    onComparteix: () -> Unit,
    onDesa: () -> Unit,
    onCopia: () -> Unit,
    modifier: Modifier = Modifier
) {
    var menuOberto by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        IconButton(onClick = { menuOberto = true }) {
            Icon(
                Icons.Default.MoreVert,
                contentDescription = stringResource(R.string.visor_menu_accions),
                tint = Color.White
            )
        }
        MenuDesplegable(
            expanded = menuOberto,
            onDismissRequest = { menuOberto = false }
        ) {
            DropdownMenuItem(
                text = { Text(text = stringResource(R.string.adjunt_compartir)) },
                onClick = {
                    menuOberto = false
                    onComparteix()
                },
                leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) }
            )
            // Save and copy are offered only for images; reproducible adjuncts get just sharing.
            if (esImatge) {
                DropdownMenuItem(
                    text = { Text(text = stringResource(R.string.adjunt_desar_galeria)) },
                    onClick = {
                        menuOberto = false
                        onDesa()
                    },
                    leadingIcon = { Icon(Icons.Default.Download, contentDescription = null) }
                )
                DropdownMenuItem(
                    text = { Text(text = stringResource(R.string.adjunt_copia_portaretalls)) },
                    onClick = {
                        menuOberto = false
                        onCopia()
                    },
                    leadingIcon = { Icon(Icons.Default.ContentCopy, contentDescription = null) }
                )
            }
        }
    }
}

// -- SNACKBARS -----------------------------------

/** Mostra un missatge al [SnackbarHost] del visor, descartant-ne un de vigent perquè no s'acumulin. */
internal suspend fun SnackbarHostState.mostra(missatge: String) {
    // showSnackbar queues behind a visible snackbar; dismissing the current one first makes the
    // new message appear at once.
    currentSnackbarData?.dismiss()
    showSnackbar(missatge)
}
