package cat.spla.tuts.funcionalitats.autenticacio

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.interficie.CampDeText

/** Mida de la icona de l'aplicació mostrada a la pantalla d'autenticació. */
private val MIDA_DE_LA_ICONA = 72.dp

/**
 * Pantalla d'autenticació: l'usuari indica el servidor i inicia el flux
 * d'autorització, que s'obre en un Custom Tab. També permet obrir la
 * pantalla de registre.
 */
@Composable
fun PantallaAutenticacio(
    modifier: Modifier = Modifier,
    viewModel: ViewModelAutenticacio = hiltViewModel(),
    onFet: (() -> Unit)? = null,
    onCancella: (() -> Unit)? = null,
) {
    // Context per obrir les URL en un Custom Tab.
    val context = LocalContext.current
    // The state is collected only while the lifecycle is at least STARTED. The when and the checks
    // below all read this one snapshot.
    val estat by viewModel.estat.collectAsStateWithLifecycle()
    // Servidor introduït per l'usuari: ha de sobreviure a les rotacions.
    var instanciaEscrita by rememberSaveable { mutableStateOf("") }
    // Si és cert, es mostra la pantalla de registre.
    // Desant-ho, una rotació de pantalla no la tanca.
    var enRegistre by rememberSaveable { mutableStateOf(false) }
    // Només als estats de repòs es permet canviar de servidor; en la resta
    // (preparant, esperant…) l'entrada queda bloquejada.
    val esRepos =
        estat is EstatAutenticacio.Repos ||
            estat is EstatAutenticacio.Error ||
            estat is EstatAutenticacio.CompteConfirmat

    // Mentre es mostra la pantalla de registre, l'autenticació queda oculta.
    if (enRegistre) {
        // Registration gets the server text after netejaInstancia, while inicia below gets it as
        // typed. Creating an account ends the same way as connecting: onFet is called.
        PantallaRegistre(
            netejaInstancia(instanciaEscrita),
            onEnrere = { enRegistre = false },
            modifier = modifier,
            onCompteCreat = {
                enRegistre = false
                onFet?.invoke()
            },
        )
        // Returning here leaves the composition before both effects below, so while registration
        // is shown nothing collects urlsAObrir and nothing reacts to Connectat. Both effects start
        // again when enRegistre goes back to false.
        return
    }

    // Quan la sessió s'obre, s'avisa onFet des d'un efecte, un cop a la
    // composició.
    LaunchedEffect(estat) { if (estat is EstatAutenticacio.Connectat) onFet?.invoke() }

    // Obre en un Custom Tab cada URL que emet el view model.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so there is one collector for as long as this branch stays composed. The
        // context captured on first composition is the one used for every launch.
        viewModel.urlsAObrir.collect { url ->
            CustomTabsIntent.Builder()
                .build()
                .launchUrl(context, Uri.parse(url))
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
    ) { encoixinat ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(encoixinat)
                    .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Icona i nom de l'aplicació.
            Image(
                painter = painterResource(R.drawable.elefant),
                contentDescription = null,
                modifier = Modifier.size(MIDA_DE_LA_ICONA),
            )
            Text(
                text = stringResource(R.string.nom_app),
                style = MaterialTheme.typography.displaySmall,
                color = MaterialTheme.colorScheme.primary,
            )

            // Text de versió.
            Text(
                text = stringResource(R.string.auth_versio, "0.3", 3),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )

            // Reclam.
            Text(text = stringResource(R.string.auth_reclam), style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)

            // Editing is enabled only in the same three states as esRepos. The value is kept in
            // rememberSaveable, so it survives rotation even while the field is disabled.
            CampDeText(
                valor = instanciaEscrita,
                onCanvia = { instanciaEscrita = it },
                text = stringResource(R.string.auth_servidor_exemple),
                modifier = Modifier.fillMaxWidth(),
                activat = esRepos,
                opcionsDeTeclat =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Uri,
                        imeAction = ImeAction.Go,
                    ),
            )

            // Durant els estats de càrrega es mostra un indicador en lloc dels botons.
            when (estat) {
                // The loading states replace the buttons, so inicia cannot be triggered again
                // while a flow is running.
                EstatAutenticacio.Preparant -> Carregant(stringResource(R.string.auth_preparant))
                EstatAutenticacio.EsperantAutoritzacio -> Carregant(stringResource(R.string.auth_esperant))
                EstatAutenticacio.Connectant -> Carregant(stringResource(R.string.auth_connectant))
                is EstatAutenticacio.Connectat ->
                    Text(
                        stringResource(R.string.auth_connectat, (estat as EstatAutenticacio.Connectat).acct),
                        style = MaterialTheme.typography.titleMedium,
                    )
                else -> {
                    // This button stays enabled even when the server field is blank. Only the
                    // create-account button checks isNotBlank.
                    Button(onClick = { viewModel.inicia(instanciaEscrita) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.auth_connecta))
                    }

                    // Obre la pantalla de registre; cal haver indicat un servidor.
                    OutlinedButton(onClick = { enRegistre = true }, modifier = Modifier.fillMaxWidth(), enabled = instanciaEscrita.isNotBlank()) {
                        Text(stringResource(R.string.auth_crear_compte))
                    }
                }
            }

            // Avís de compte confirmat.
            if (estat is EstatAutenticacio.CompteConfirmat) {
                Text(
                    text = stringResource(R.string.auth_compte_confirmat),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.primary,
                )
            }

            // Missatge d'error.
            if (estat is EstatAutenticacio.Error) {
                // estat is a delegated property, so Kotlin cannot smart-cast it after the is check
                // and the explicit cast is required.
                Text(
                    (estat as EstatAutenticacio.Error).missatge,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                )
            }

            // Cancel·lar només es mostra si hi ha on tornar i en repòs.
            if (onCancella != null && esRepos) {
                // This button needs both a callback and a rest state, so the screen cannot be left
                // in the middle of a flow.
                TextButton(onClick = onCancella, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.cancella))
                }
            }
        }
    }
}

/**
 * This emits two children directly into the caller's Column, so the Column's 16 dp spacing and
 * centring also apply between the spinner and its text.
 */
@Composable
private fun Carregant(missatge: String) {
    CircularProgressIndicator()
    Text(missatge, style = MaterialTheme.typography.bodyMedium)
}
