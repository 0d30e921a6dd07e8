/*
 * Shows an about screen for the app. It reads the installed package's version name and long
 * version code once per context. It then lays out the app icon, the app name and a version line in
 * a centred column, under a top bar whose back button calls onEnrere.
 */
package cat.spla.tuts.funcionalitats.configuracio

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import cat.spla.tuts.R

/** Mida de la icona de l'aplicació a la pantalla «Quant a». */
private val MIDA_DE_LA_ICONA = 96.dp

/**
 * Pantalla «Quant a»: la icona, el nom i la versió de l'aplicació, llegida del paquet instal·lat.
 *
 * @param onEnrere torna a la configuració.
 */
@Composable
fun PantallaQuantA(
    onEnrere: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context serves both for the package manager lookup and as the remember key, so the
    // lookup runs again only when the context changes, not on every recomposition.
    val context = LocalContext.current
    // The manifest may carry no versionName, so a missing one is shown as empty.
    val versio = remember(context) {
        // Flags 0 ask only for the basic package info of this app's own package name.
        // PackageInfoCompat reads the long version code on every API level, so the pair is
        // (versionName or empty, versionCode).
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        (info.versionName ?: "") to PackageInfoCompat.getLongVersionCode(info)
    }
    // Resolved once and used twice: it is formatted into the bar title through
    // configuracio_quant_a, and it is shown as the headline under the icon.
    val nom = stringResource(R.string.nom_app)

    // The scaffold padding farcits is applied before the fixed 24dp padding, so the column starts
    // below the top bar and then keeps its own margin.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.configuracio_quant_a, nom)) },
                navigationIcon = {
                    IconButton(
                        onClick = onEnrere,
                        content = ComposableSingletonsPantallaConfiguracioKt.lambda_491393579,
                    )
                },
                actions = ComposableSingletonsPantallaConfiguracioKt.lambda_401990240,
            )
        },
    ) { farcits ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(farcits)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription marks the icon as decorative for accessibility, since the
            // name right below it carries the text.
            Image(
                painter = painterResource(R.drawable.elefant),
                contentDescription = null,
                modifier = Modifier.size(MIDA_DE_LA_ICONA),
            )
            Text(
                text = nom,
                style = MaterialTheme.typography.displaySmall,
                color = MaterialTheme.colorScheme.primary,
            )
            // The two parts of the remembered pair are passed in order as the format arguments of
            // auth_versio. For example, a version name of 1.2 and a code of 12 become the first
            // and second arguments.
            Text(
                text = stringResource(R.string.auth_versio, versio.first, versio.second),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}
