package cat.spla.tuts.interficie.navegacio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** Fracció de l'alçada de la finestra que ocupa el full de pestanya. */
private const val PART_VISIBLE = 0.88f

/** Radi del cantell arrodonit de la barra del full. */
private const val RADI_DEL_FULL = 16

/**
 * Si els enllaços s'obren dins de l'aplicació (Custom Tabs) o al navegador.
 * Per defecte, dins de l'aplicació.
 */
val LocalEnllacosDinsDeLApp = compositionLocalOf { true }

/**
 * Obridor d'enllaços: obre l'URL dins de l'aplicació o al navegador segons
 * [LocalEnllacosDinsDeLApp].
 *
 * @return una funció que rep l'URL i l'obre.
 */
@Composable
fun recordaObridorDEnllacos(): (String) -> Unit {
    val context = LocalContext.current
    val dinsDeLApp = LocalEnllacosDinsDeLApp.current
    // The result callback is empty. The launcher only serves to start the tab from this
    // composition.
    val llancador = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    // Keyed on all three inputs, so a change to LocalEnllacosDinsDeLApp rebuilds the opener.
    return remember(context, dinsDeLApp, llancador) {
        { url: String -> obreEnllac(context, url, dinsDeLApp, llancador) }
    }
}

/**
 * Obre un enllaç en un full de Custom Tabs o al navegador del sistema.
 * Els errors en obrir-lo s'ignoren.
 */
private fun obreEnllac(
    context: Context,
    url: String,
    dinsDeLApp: Boolean,
    llancador: ActivityResultLauncher<Intent>,
) {
    // Any failure, such as no app able to handle the URL, is swallowed, so a tap can silently do
    // nothing.
    try {
        if (dinsDeLApp) {
            val intent = CustomTabsIntent.Builder()
                // Full ajustable que ocupa quasi tota l'alçada de la finestra.
                .setInitialActivityHeightPx(
                    alcadaDelFull(context),
                    CustomTabsIntent.ACTIVITY_HEIGHT_ADJUSTABLE,
                )
                .setToolbarCornerRadiusDp(RADI_DEL_FULL)
                .build()
            // The URL goes on the built intent, so the tab's height and corner options travel with
            // it.
            intent.intent.setData(Uri.parse(url))
            llancador.launch(intent.intent)
            return
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (_: Exception) {
    }
}

/** Alçada, en píxels, del full de pestanya (o 0 si no es pot saber). */
private fun alcadaDelFull(context: Context): Int {
    val finestra = context.getSystemService(WindowManager::class.java) ?: return 0
    // For example, a 2400 px high window gives 2400 × 0.88 = 2112 px. currentWindowMetrics
    // requires API 30.
    return (finestra.currentWindowMetrics.bounds.height() * PART_VISIBLE).toInt()
}
