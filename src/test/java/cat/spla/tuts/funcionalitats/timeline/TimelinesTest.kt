package cat.spla.tuts.funcionalitats.timeline

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import java.time.Duration
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Feina 4: les timelines d'inici, local i federada, amb més en arribar al final, pendents, posició i cache. */
@RunWith(AndroidJUnit4::class)
class TimelinesTest : ProvaDeFeina() {

    @Test
    fun carregaLesTimelinesMesAlFinalPendentsIPosicioICacheEnTornarAObrir() {
        // Prou tuts perquè la d'inici tingui una segona pàgina (40 per pàgina).
        repeat(12) { publica("jordi", "Extra ${it + 1}") }
        val primera = obre("marta")
        espera("Extra 12")

        // Local i federada: cada una demana la seva i hi surt l'Anna, que no se segueix.
        tria("Local")
        compose.waitUntil(20_000) { demanades("timelines/public").any { "local=true" in it } }
        llista().performScrollToNode(hasText("Espòiler de la sèrie"))
        tria("Federada")
        compose.waitUntil(20_000) { demanades("timelines/public").any { "local=true" !in it } }
        llista().performScrollToNode(hasText("Espòiler de la sèrie"))
        tria("Inici")
        espera("Extra 12")

        // En arribar al final, la pàgina següent.
        assertFalse(hiEs("Nota 1 del dia #diari"))
        val limit = System.currentTimeMillis() + 30_000
        while (!hiEs("Nota 1 del dia #diari")) {
            check(System.currentTimeMillis() < limit) { "No arriba la segona pàgina" }
            llista().performScrollToIndex(llista().fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount - 1)
            Thread.sleep(200)
        }
        assertTrue(demanades("timelines/home").any { "max_id=" in it })

        // Dos tuts publicats mentrestant queden pendents (el sondeig passa als 30 s) fins que es demanen;
        // llavors el més nou queda a dalt de tot, a la vista.
        publica("jordi", "Publicat mentrestant")
        publica("jordi", "I un altre")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        espera("2 tuts nous")
        assertFalse(hiEs("Publicat mentrestant"))
        compose.onNodeWithText("2 tuts nous").performClick()
        espera("I un altre")
        compose.onNodeWithText("I un altre").assertIsDisplayed()

        // La posició de lectura i la cache sobreviuen a tornar a obrir l'app, amb el servidor fallant.
        llista().performScrollToKey(servidor.tutsDe("jordi").first { it.text == "Nota 20 del dia #diari" }.id)
        compose.waitForIdle()
        Thread.sleep(1_500)
        primera.close()
        servidor.fallaLaPropera(500, 100)
        obre(null)
        espera("Nota 20 del dia #diari")
        compose.onNodeWithText("Nota 20 del dia #diari").assertIsDisplayed()
        llista().performScrollToIndex(0)
        espera("Publicat mentrestant")
    }

    @Test
    fun siRefrescarFallaEsMantenenElsTutsIAvisaFinsQueEsToca() {
        obre("marta")
        espera("Good morning from the concert! #musica")
        servidor.fallaLaPropera(500, 3)
        compose.onNodeWithContentDescription("Refresca").performClick()
        val avis = "Fallada provocada pel servidor de prova (500)"
        espera(avis)
        compose.onNodeWithText("Good morning from the concert! #musica").assertIsDisplayed()
        compose.onNodeWithText(avis).performClick()
        compose.waitUntil(20_000) { !hiEs(avis) }
    }

    /** Publica [text] com a [usuari] des d'un altre client, per l'API. */
    private fun publica(usuari: String, text: String) {
        val peticio = Request.Builder().url("${servidor.url}/api/v1/statuses")
            .header("Authorization", "Bearer ${servidor.emetTestimoni(usuari)}")
            .post(FormBody.Builder().add("status", text).build()).build()
        OkHttpClient().newCall(peticio).execute().use { check(it.isSuccessful) { it.code } }
    }

    private fun tria(timeline: String) = compose.onNode(hasText(timeline) and isSelectable()).performClick()
    private fun demanades(cami: String) = compose.waitForIdle().let { servidor.peticions().map { it.url.toString() }.filter { cami in it } }
    private fun llista() = compose.onNode(hasScrollToIndexAction()).also {
        compose.waitUntil(20_000) { compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
    }
    private fun hiEs(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun espera(text: String) = compose.waitUntil(20_000) { hiEs(text) }
}
