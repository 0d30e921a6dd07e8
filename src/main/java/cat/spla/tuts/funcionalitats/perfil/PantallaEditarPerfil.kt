/*
 * Draws the profile-editing screen in Compose from a Hilt view model that is kept separately for
 * each account. PantallaEditarPerfil collects the view model's estat and desat flows and shows one
 * of three layouts: a loading spinner, an error with a retry button, or the form. It also sets up
 * gallery pickers whose results go back to the view model as URI strings. Every edit in the form
 * is passed to the view model through a callback, and the screen redraws from the next Editant
 * value instead of keeping its own copy of the text. Formulari builds the header, the name, the
 * biography and the custom-field blocks, and the screen calls onEnrere once desat becomes true.
 */
package cat.spla.tuts.funcionalitats.perfil

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.RemoveCircleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import coil3.compose.AsyncImage

/** Proporció 3:1 (amplada:alçada) de la portada. */
private val BANNER_PROPORCIO = 3f / 1f

/** Diàmetre de l'avatar a la pantalla d'edició. */
private val AVATAR_EDICIO = 84.dp

/** Alçada mínima de l'àrea de text de la biografia. */
private val ALCADA_BIOGRAFIA = 140.dp

/**
 * Pantalla d'edició del perfil: edita el nom visible, la biografia, els camps del perfil
 * i les imatges d'avatar i portada.
 *
 * Pinta des d'un estat únic ([EstatEditarPerfil]): carregant, error o edició. El botó
 * «Desa» és a la barra superior.
 *
 * @param compte el compte del perfil que s'edita.
 * @param onEnrere retrocés.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaEditarPerfil(
    compte: Compte,
    onEnrere: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key includes compte.id, so each account gets its own view model inside the same owner,
    // and returning to the same account reuses the existing one. The factory lambda runs only when
    // no instance exists yet for that key, and it passes the account to the assisted factory's
    // crea.
    val perfil = hiltViewModel<ViewModelEditarPerfil, ViewModelEditarPerfil.Fabrica>(
        // Un view model per compte.
        key = "editaperfil:${compte.id}",
    ) { fabrica -> fabrica.crea(compte) }

    // This is the single source of what is drawn below. Collection is tied to the lifecycle, so
    // updates pause while the screen is not at least started.
    val estat by perfil.estat.collectAsStateWithLifecycle()
    // This flag only drives navigation; nothing in the layout reads it.
    val desat by perfil.desat.collectAsStateWithLifecycle()

    // Un cop desat, torna enrere.
    LaunchedEffect(desat) {
        // The effect runs on first composition and whenever desat changes. If the view model
        // already reports true when the screen appears, the screen goes back at once. When the
        // value flips back to false, nothing happens.
        if (desat) onEnrere()
    }

    // This is null while loading or in error. The top bar uses it to choose between the spinner
    // and the Save button, and to decide whether that button is enabled.
    val editant = estat as? EstatEditarPerfil.Editant

    // Selectors d'imatges de la galeria per a l'avatar i la portada.
    val triaAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) perfil.triaAvatar(uri.toString())
    }
    // The picker returns null when the user backs out, so a cancelled pick changes nothing.
    // Otherwise the content URI is sent to the view model as a string, the same way as for the
    // avatar.
    val triaBaner = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) perfil.triaBaner(uri.toString())
    }

    // imePadding on the Scaffold shrinks the whole screen above the keyboard. The inner padding
    // encoixinat is then handed to each state's layout, so content stays clear of the top bar.
    Scaffold(
        modifier = modifier.fillMaxSize().imePadding(),
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onEnrere) {
                        // The back arrow calls onEnrere directly, without calling desa, and its
                        // accessibility label is the cancel string. While editant.desant is true,
                        // the spinner takes the place of the Save button, so that button cannot be
                        // pressed again until saving ends.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.perfil_edita_cancel),
                        )
                    }
                },
                actions = {
                    if (editant != null && editant.desant) {
                        // Mentre es desa.
                        CircularProgressIndicator(
                            modifier = Modifier.padding(end = 16.dp).size(24.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        // Fora de l'edició (carregant o error) no hi ha res per desar.
                        TextButton(
                            onClick = { perfil.desa() },
                            enabled = editant != null,
                        ) { Text(stringResource(R.string.perfil_edita_desa)) }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(),
            )
        },
    ) { encoixinat ->
        when (val e = estat) {
            // Carregant is compared by identity rather than with is, so the code treats it as a
            // single object.
            EstatEditarPerfil.Carregant -> Box(
                modifier = Modifier.fillMaxSize().padding(encoixinat),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }

            is EstatEditarPerfil.Error -> Column(
                modifier = Modifier.fillMaxSize().padding(encoixinat).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The message comes from the state as ready-made text; no string resource is
                // looked up here.
                Text(
                    text = e.missatge,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                // Retry only asks the view model to load again. The screen then follows whatever
                // state estat emits next.
                Button(onClick = { perfil.carrega() }) {
                    Text(stringResource(R.string.perfil_edita_reintenta))
                }
            }

            is EstatEditarPerfil.Editant -> Formulari(
                editant = e,
                encoixinat = encoixinat,
                onNom = perfil::canviaNom,
                onBiografia = perfil::canviaBiografia,
                onCamp = perfil::canviaCamp,
                onAfegeixCamp = perfil::afegeixCamp,
                onTreuCamp = perfil::treuCamp,
                onTriaAvatar = {
                    triaAvatar.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                onTriaBaner = {
                    triaBaner.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
            )
        }
    }
}

/**
 * El formulari: camps pàl·lids sense marc, agrupats en blocs de superfície.
 */
@Composable
private fun Formulari(
    editant: EstatEditarPerfil.Editant,
    encoixinat: PaddingValues,
    onNom: (String) -> Unit,
    onBiografia: (String) -> Unit,
    onCamp: (Int, String, String) -> Unit,
    onAfegeixCamp: () -> Unit,
    onTreuCamp: (Int) -> Unit,
    onTriaAvatar: () -> Unit,
    onTriaBaner: () -> Unit,
) {
    // padding(encoixinat) comes before verticalScroll, so the scrolling area sits inside the
    // Scaffold's bars. The bottom padding comes after it, so the 32dp belongs to the scrolled
    // content and the last item can scroll clear of the edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(encoixinat)
            .verticalScroll(rememberScrollState())
            .padding(bottom = 32.dp),
    ) {
        // The header is placed outside the 16dp horizontal padding below, so the banner runs edge
        // to edge.
        Capcalera(
            editant = editant,
            onTriaAvatar = onTriaAvatar,
            onTriaBaner = onTriaBaner,
        )

        // Un error transitori es mostra a sobre del formulari, sense perdre el que s'ha escrit.
        editant.errorTransitori?.let { missatge ->
            Text(
                text = missatge,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .padding(8.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // spacedBy puts 16dp between every child, including each label and its own box, not only
        // between groups.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The label and the guide use the same string; the guide is only visible while the box
            // is empty.
            EtiquetaDeCamp(stringResource(R.string.perfil_edita_nom))
            // A single-line input, so pressing Enter adds no line break to the display name.
            CaixaDeText(
                valor = editant.nomVisible,
                onValorCanviat = onNom,
                guia = stringResource(R.string.perfil_edita_nom),
                unaSolaLinia = true,
            )

            // The biography gets its own label, followed by a multi-line box.
            EtiquetaDeCamp(stringResource(R.string.perfil_edita_biografia))
            // unaSolaLinia false lets the text wrap and grow, and ALCADA_BIOGRAFIA keeps the block
            // at least 140dp tall even when it is empty.
            CaixaDeText(
                valor = editant.biografia,
                onValorCanviat = onBiografia,
                guia = stringResource(R.string.perfil_edita_biografia),
                unaSolaLinia = false,
                alcadaMinima = ALCADA_BIOGRAFIA,
            )

            // Custom fields follow; there may be zero of them, in which case only the add button
            // (if allowed) and the note appear.
            EtiquetaDeCamp(stringResource(R.string.perfil_edita_camps))
            // The index i is how the view model identifies a field. Each keystroke sends both
            // parts, taking the untouched part from the current camp. For example, typing "Web"
            // into the name of the second field calls onCamp(1, "Web", camp.valor). No key() is
            // used, so composition slots follow list position and shift when an earlier field is
            // removed.
            editant.camps.forEachIndexed { i, camp ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainer),
                ) {
                    // El nom del camp i el botó per a treure'l.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) lets the name take all the row width the remove button leaves
                        // free.
                        CampSenseCaixa(
                            valor = camp.nom,
                            onValorCanviat = { onCamp(i, it, camp.valor) },
                            etiqueta = stringResource(R.string.perfil_edita_camp_etiqueta),
                            estil = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f),
                        )
                        // Removal is by index, with no confirmation step.
                        IconButton(onClick = { onTreuCamp(i) }) {
                            // The error tint marks this as a destructive action.
                            Icon(
                                imageVector = Icons.Outlined.RemoveCircleOutline,
                                contentDescription = stringResource(R.string.perfil_edita_treu_camp),
                                tint = MaterialTheme.colorScheme.error,
                            )
                        }
                    }
                    // The 16dp start inset lines the divider up with the text padding inside
                    // CampSenseCaixa.
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 16.dp),
                    )
                    // The value input spans the full block width because there is no button beside
                    // it.
                    CampSenseCaixa(
                        valor = camp.valor,
                        onValorCanviat = { onCamp(i, camp.nom, it) },
                        etiqueta = stringResource(R.string.perfil_edita_camp_valor),
                        estil = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // Botó de superfície per a afegir un camp nou.
            if (editant.potAfegirCamp) {
                // This row appears only while potAfegirCamp is true. clip and background come
                // before clickable, so the ripple keeps the rounded shape. clickable comes before
                // padding, so the padded area is part of the touch target.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainer)
                        .clickable(onClick = onAfegeixCamp)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // contentDescription is null because the Text next to it already labels the
                    // action.
                    Icon(
                        imageVector = Icons.Outlined.AddCircle,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    // Primary colour on both the icon and the text marks the row as an action
                    // rather than a field.
                    Text(
                        text = stringResource(R.string.perfil_edita_afegeix_camp),
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            // Nota sobre la verificació dels camps.
            Text(
                text = stringResource(R.string.perfil_edita_verificacio),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Written as an expression body; it returns the Text call's result, which is Unit.
 */
@Composable
private fun EtiquetaDeCamp(text: String) = Text(
    text = text,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.labelMedium,
)

/**
 * Un camp de text sense marc: una superfície pàl·lida amb la guia quan és buit.
 */
@Composable
private fun CaixaDeText(
    valor: String,
    onValorCanviat: (String) -> Unit,
    guia: String,
    unaSolaLinia: Boolean,
    alcadaMinima: Dp = 0.dp,
) {
    // heightIn comes after background, so the surface fills the whole minimum height. It comes
    // before padding, so the minimum includes the 24dp of vertical padding. With the default 0.dp,
    // the box is only as tall as its content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .heightIn(min = alcadaMinima)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The guide is drawn first, so the text field sits on top of it at the same TopStart
        // corner. It disappears as soon as valor has one character.
        if (valor.isEmpty()) {
            // Same bodyLarge style as the typed text, so the guide lines up with where the text
            // will start.
            Text(
                text = guia,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // BasicTextField draws no decoration, so the surrounding Box supplies the background and
        // padding. The text colour is set from onSurface and the cursor from primary, so both
        // follow the theme.
        BasicTextField(
            value = valor,
            onValueChange = onValorCanviat,
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
            singleLine = unaSolaLinia,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        )
    }
}

/** Un camp de text d'una línia sense superfície pròpia, per dins d'un bloc. */
@Composable
private fun CampSenseCaixa(
    valor: String,
    onValorCanviat: (String) -> Unit,
    etiqueta: String,
    estil: TextStyle,
    modifier: Modifier = Modifier,
) {
    // Padding is added to the caller's modifier, so the weight or fillMaxWidth set by the caller
    // still applies to the outer Box.
    Box(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The guide shows only while the field is empty; here it is the etiqueta text.
        if (valor.isEmpty()) {
            // The guide uses the caller's estil, so name and value guides match their own text
            // sizes.
            Text(
                text = etiqueta,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = estil,
            )
        }
        // Always a single line, whatever the caller passes, because fields are edited as name and
        // value lines.
        BasicTextField(
            value = valor,
            onValueChange = onValorCanviat,
            modifier = Modifier.fillMaxWidth(),
            textStyle = estil.copy(color = MaterialTheme.colorScheme.onSurface),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        )
    }
}

/** El botó de càmera que es posa sobre una imatge per a canviar-la. */
@Composable
private fun BotoDeCamera(
    descripcio: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The size of 36dp sets the button's size. clip comes before background, so the
    // secondaryContainer fill is a circle.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.secondaryContainer),
    ) {
        // A 20dp icon inside the 36dp circle leaves an 8dp margin on each side.
        Icon(
            imageVector = Icons.Outlined.PhotoCamera,
            contentDescription = descripcio,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSecondaryContainer,
        )
    }
}

/**
 * La capçalera d'edició: la portada i l'avatar, cadascun amb el seu botó de càmera.
 */
@Composable
private fun Capcalera(
    editant: EstatEditarPerfil.Editant,
    onTriaAvatar: () -> Unit,
    onTriaBaner: () -> Unit,
) {
    // The avatar Box below is shifted up by half of AVATAR_EDICIO (84dp / 2 = 42dp) so it overlaps
    // the banner. offset does not change layout size, so the Column still reserves the avatar's
    // full height below the banner, and that strip is left empty.
    Column(modifier = Modifier.fillMaxWidth()) {
        // aspectRatio(3f) makes the height one third of the width; for example, 360dp wide gives
        // 120dp tall. The surfaceVariant background shows when there is no image.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(BANNER_PROPORCIO)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.TopStart,
        ) {
            // A newly picked URI takes precedence over the saved banner, so the preview updates
            // before anything is saved.
            val baner = editant.banerTriat ?: editant.banerActual
            // With neither value set, only the background and the camera button are drawn.
            if (baner != null) {
                // Crop fills the 3:1 box while keeping the image's proportions and cuts off any
                // overflow.
                AsyncImage(
                    model = baner,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // Drawn after the image, so it sits above it. It is aligned to the bottom-end corner,
            // then moved in by 8dp.
            BotoDeCamera(
                descripcio = stringResource(R.string.perfil_edita_canvia_baner),
                onClick = onTriaBaner,
                modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            )
        }

        // L'avatar cavalca la vora inferior de la portada.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = -(AVATAR_EDICIO / 2))
                .padding(bottom = 0.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Same priority as the banner: picked first, then current. There is no null check, so
            // the image is composed either way, and the circle background sits behind it.
            val avatar = editant.avatarTriat ?: editant.avatarActual
            // The border comes after clip and uses the surface colour, giving a 3dp ring that
            // separates the avatar from the banner. The camera button that follows is centred on
            // the avatar and then shifted by 84/2 − 8 = 34dp right and down, which puts it near
            // the lower-right edge of the 42dp-radius circle.
            AsyncImage(
                model = avatar,
                contentDescription = null,
                modifier = Modifier
                    .size(AVATAR_EDICIO)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .border(3.dp, MaterialTheme.colorScheme.surface, CircleShape),
                contentScale = ContentScale.Crop,
            )
            // La càmera de l'avatar, a la part inferior-dreta del cercle.
            BotoDeCamera(
                descripcio = stringResource(R.string.perfil_edita_canvia_avatar),
                onClick = onTriaAvatar,
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(x = AVATAR_EDICIO / 2 - 8.dp, y = AVATAR_EDICIO / 2 - 8.dp),
            )
        }
    }
}
