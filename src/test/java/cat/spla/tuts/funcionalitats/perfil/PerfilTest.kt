package cat.spla.tuts.funcionalitats.perfil

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Feina 8: el perfil d'un compte amb els seus tuts (tipus, més en arribar al final), seguir-lo, i el perfil propi. */
@RunWith(AndroidJUnit4::class)
class PerfilTest : ProvaDeFeina() {

    private fun esperaText(text: String) = espera(hasText(text, substring = true))

    /** Publica [tutsNous] tuts d'[usuari], obre l'app i, des de la timeline d'inici, el seu perfil tocant-ne l'avatar. */
    private fun obrePerfilDe(
        tutsNous: Int = 1, usuari: String = "jordi", nom: String = "Jordi Vila", biografia: String = "Fotògraf de carrer.",
    ) {
        synchronized(servidor.estat) {
            val autor = servidor.estat.perUsuari(usuari)!!
            repeat(tutsNous) { servidor.estat.publica(autor, "Tut recent $it") }
        }
        obre("marta")
        espera(avatarDe(nom))
        compose.onAllNodes(avatarDe(nom)).onFirst().performClick()
        esperaText(biografia)
    }

    private fun avatarDe(nom: String) = hasClickAction() and hasParent(hasText(nom, substring = true)) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

    @Test
    fun veuElPerfilIElsSeusTutsElSegueixIVeuElPropi() {
        // Més tuts del Jordi que els d'una pàgina: els més antics només arriben en carregar-ne més.
        obrePerfilDe(tutsNous = 20)
        compose.onNodeWithText("Deixa de seguir").performClick()
        esperaText("Segueix")
        assertFalse(servidor.relacio("marta", "jordi").following)
        compose.onNodeWithText("Segueix").performClick()
        esperaText("Deixa de seguir")
        assertTrue(servidor.relacio("marta", "jordi").following)

        // Al final de la llista se'n demanen més.
        val llista = compose.onNode(hasScrollToIndexAction())
        compose.waitUntil(20_000) {
            llista.performTouchInput { swipeUp() }
            compose.onAllNodes(hasText("Nota 1 del dia", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }

        // Les respostes i els impulsos, a les seves pestanyes.
        llista.performScrollToIndex(0)
        compose.onNodeWithText("Tuts i respostes").performClick()
        esperaText("Tut recent 19")
        llista.performScrollToNode(hasText("@marta Molt interessant!", substring = true))
        llista.performScrollToIndex(0)
        compose.onNodeWithText("Impulsos").performClick()
        esperaText("Good morning from the concert!")
        compose.onNodeWithText("Tut recent 19").assertDoesNotExist()

        // El perfil propi, a la seva pestanya: amb el botó d'editar i sense el de seguir.
        compose.onNodeWithContentDescription("Enrere").performClick()
        compose.onNodeWithText("Perfil").performClick()
        esperaText("Programadora i amant dels calçots.")
        compose.onNodeWithText("Edita el perfil").assertExists()
        compose.onNodeWithText("Girona").assertExists()
        assertTrue(compose.onAllNodes(hasText("Segueix")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun unImpulsMesEnllaDeLaPrimeraPaginaSurtAImpulsos() {
        // 42 tuts de la Laia més nous que el seu impuls del fil: l'impuls és a la segona pàgina (40 per pàgina).
        obrePerfilDe(tutsNous = 42, usuari = "laia", nom = "Laia Soler", biografia = "Podcasts i música.")
        compose.onNodeWithText("Impulsos").performClick()
        esperaText("Fil sobre #programacio")
    }

    @Test
    fun siElPerfilNoEsPotCarregarEsTornaAProvar() {
        synchronized(servidor.estat) { servidor.estat.publica(servidor.estat.perUsuari("jordi")!!, "Tut recent") }
        obre("marta")
        espera(avatarDe("Jordi Vila"))
        compose.waitForIdle()
        // El compte, la relació i els tuts fallen.
        servidor.fallaLaPropera(500, vegades = 3)
        compose.onAllNodes(avatarDe("Jordi Vila")).onFirst().performClick()
        val reintenta = hasText("Torna-ho a provar") and hasClickAction()
        espera(reintenta)
        compose.onNode(reintenta).performClick()
        esperaText("Fotògraf de carrer.")
    }

    @Test
    fun seguirAmbElLimitSuperatAvisaINoCanviaLaRelacio() {
        obrePerfilDe()
        servidor.limitDePeticions = 0
        compose.onNodeWithText("Deixa de seguir").performClick()
        // L'avís del perfil (la franja d'incidència en diu el mateix, però no es toca).
        val avis = hasText("S'ha superat el límit de peticions. Torna-ho a provar a les", substring = true) and hasClickAction()
        espera(avis)
        assertTrue(servidor.relacio("marta", "jordi").following)
        compose.onNodeWithText("Deixa de seguir").assertIsEnabled()
        // Es descarta tocant-lo.
        compose.onNode(avis).performClick()
        compose.onNode(avis).assertDoesNotExist()
    }
}
