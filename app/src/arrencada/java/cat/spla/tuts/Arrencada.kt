package cat.spla.tuts

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * L'arrencada de Tuts en aquesta màquina: Robolectric fa d'amfitrió d'ActivitatPrincipal. Amb
 * `-Dinstancia=host:port`, hi entra com ho faria una persona, i el que fa el navegador ho fa aquí:
 * obre l'adreça d'autorització que l'app dona i torna la redirecció a l'activitat. Escriu el text de
 * la pantalla i en desa una imatge a `target/arrencada.png`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arrencada {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun arrenca() {
        val escenari = ActivityScenario.launch(ActivitatPrincipal::class.java)
        System.getProperty("instancia")?.takeIf { it.isNotBlank() }?.let { entraA(it, escenari) }
        espera(8_000)
        println(textDe(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        File("target/arrencada.png").outputStream().use {
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        escenari.close()
    }

    private fun entraA(instancia: String, escenari: ActivityScenario<ActivitatPrincipal>) {
        espera(3_000)
        compose.onNode(hasSetTextAction()).performTextInput(instancia)
        compose.onNode(hasText("Connecta")).performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<AplicacioTuts>())
        compose.waitUntil(30_000) {
            compose.onAllNodes(hasText("S'està esperant l'autorització", substring = true)).fetchSemanticsNodes().isNotEmpty() &&
                app.peekNextStartedActivity() != null
        }
        val autoritzacio = app.nextStartedActivity.data.toString()
        val retorn = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(autoritzacio).build()).execute().use { it.header("Location")!! }
        // Android torna la redirecció a l'activitat (singleTask) per onNewIntent. ActivityScenario reconeix
        // l'activitat per la seva intent inicial: se li torna després, o el tancament l'esperaria per sempre.
        escenari.onActivity {
            val inicial = it.intent
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(retorn)))
            it.intent = inicial
        }
    }

    private fun espera(ms: Long) {
        val fi = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < fi) { compose.waitForIdle(); Thread.sleep(200) }
    }

    private fun textDe(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap { textDe(it) }
}
