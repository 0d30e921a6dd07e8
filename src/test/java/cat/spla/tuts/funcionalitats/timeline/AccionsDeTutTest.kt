/*
 * Tests the actions on a single post through its action bar, its "Més opcions" menu and the open
 * conversation, with each step checked against the test server and then on screen. vesA scrolls
 * the lazy list to a post by its id, which is used as the key, and tutDe picks that post from the
 * server's data. menu and opcio wait before they tap, because buttons and menu items can appear
 * late. esperaAlServidor polls the server state under its lock after the UI goes idle, and
 * esperaAMa steps the Compose clock by hand for the report dialog. Each toggle is tapped twice so
 * that both of its states are checked.
 */
package cat.spla.tuts.funcionalitats.timeline

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import cat.spla.tuts.ProvaDeFeina
import cat.spla.tuts.stubs.TutDeProva
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Feina 5: les accions sobre un tut, des de la seva barra, el seu menú i la conversa. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class AccionsDeTutTest : ProvaDeFeina() {

    @Test
    fun afavoreixImpulsaMarcaFixaSilenciaLaConversaIEsborraAmbConfirmacio() {
        obre("marta")
        // Marta's id is used to find her rows in the server's lists.
        val marta = servidor.compte("marta")!!.id
        val article = tutDe("jordi", "Article interessant")
        vesA(article)
        boto("Article interessant", "Afegeix als favorits").performClick()
        // A favourite is stored as a row that links the account to the post.
        esperaAlServidor { servidor.estat.favorits.any { it.idCompte == marta && it.sobre == article.id } }
        // The favourite button inside the post now shows a count of 1.
        espera(hasContentDescription("Afegeix als favorits") and hasText("1") and dins("Article interessant"))
        boto("Article interessant", "Impulsa").performClick()
        // A boost is stored as a post by Marta whose impulsDe is the article's id.
        esperaAlServidor { servidor.tutsDe("marta").any { it.impulsDe == article.id } }
        espera(hasContentDescription("Impulsa") and hasText("1") and dins("Article interessant"))

        // The same menu entry toggles: once the post is bookmarked, the menu offers "Treu dels
        // marcadors" instead.
        menu("Article interessant"); opcio("Afegeix als marcadors")
        esperaAlServidor { servidor.estat.marcadors.any { it.idCompte == marta && it.sobre == article.id } }
        menu("Article interessant"); opcio("Treu dels marcadors")
        esperaAlServidor { servidor.estat.marcadors.none { it.idCompte == marta && it.sobre == article.id } }

        // Fixar un tut propi.
        val propi = tutDe("marta", "@jordi Gràcies!")
        vesA(propi)
        // The post is found by its text "Continua aquí", which matches its "@jordi Gràcies!" post.
        menu("Continua aquí"); opcio("Fixa al perfil")
        esperaAlServidor { servidor.estat.fixats.any { it.idCompte == marta && it.sobre == propi.id } }
        menu("Continua aquí"); opcio("Deixa de fixar al perfil")
        esperaAlServidor { servidor.estat.fixats.none { it.idCompte == marta && it.sobre == propi.id } }

        // Esborrar demana confirmació: cancel·lar no l'esborra.
        val privat = tutDe("marta", "Només per als seguidors")
        vesA(privat)
        menu("Només per als seguidors"); opcio("Esborra")
        // Looks only inside the dialog, since "Cancel·la" may also appear elsewhere on screen.
        compose.onNode(hasText("Cancel·la") and hasAnyAncestor(isDialog())).performClick()
        esperaQue { !hiHa(hasText("Vols esborrar aquest tut?")) }
        // The post is still on the server after cancelling.
        assertEquals(privat.id, servidor.tut(privat.id)?.id)
        menu("Només per als seguidors"); opcio("Esborra")
        // The confirm button is picked inside the dialog, so it isn't mixed up with the menu's
        // "Esborra".
        compose.onNode(hasText("Esborra") and hasAnyAncestor(isDialog())).performClick()
        esperaAlServidor { servidor.tut(privat.id) == null }
        // The deleted post also leaves the list.
        esperaQue { !hiHa(hasText("Només per als seguidors")) }

        // Silenciar la conversa, des de la conversa oberta.
        vesA(propi)
        // Runs the OnClick action on the node that has one and contains the text, which opens the
        // conversation.
        compose.onNode(hasText("Continua aquí", substring = true) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnClick))
            .performSemanticsAction(SemanticsActions.OnClick)
        espera(hasContentDescription("Silencia la conversa"))
        compose.onNodeWithContentDescription("Silencia la conversa").performClick()
        val arrel = tutDe("marta", "Fil sobre #programacio")
        // The mute is stored against the thread's root "Fil sobre #programacio", not the reply
        // that was opened.
        esperaAlServidor { servidor.estat.conversesSilenciades.any { it.idCompte == marta && it.sobre == arrel.id } }
        // The button switches to its undo form once the mute is done.
        espera(hasContentDescription("Deixa de silenciar la conversa"))
    }

    @Test
    fun tradueixVotaDenunciaICopiaIComparteixLEnllac() {
        obre("marta")
        val marta = servidor.compte("marta")!!.id

        // Traduir (el dispositiu és en anglès).
        val enquesta = tutDe("laia", "Quin és el vostre plat preferit?")
        vesA(enquesta)
        menu("Quin és el vostre plat preferit?"); opcio("Tradueix")
        espera(hasText("Which is the your dish favourite?", substring = true))
        // Closes the translation dialog before the poll is used.
        compose.onNodeWithText("D'acord").performClick()

        // Votar: sense cap opció triada no hi ha botó de votar.
        assertFalse(hiHa(hasText("Vota")))
        compose.onNodeWithText("Calçots").performClick()
        compose.onNodeWithText("Vota").performClick()
        // vots maps a voter's id to the option indexes they chose; here it is index 2, "Calçots".
        esperaAlServidor { servidor.tut(enquesta.id)!!.enquesta!!.vots[marta] == listOf(2) }
        // The post now marks Marta's choice.
        espera(hasContentDescription("La teva tria") and hasText("Quin és el vostre plat preferit?", substring = true))

        // Denunciar per normes: sense cap norma triada no es pot enviar. (Amb el focus inicial a la
        // primera opció, aquest diàleg no arriba mai a repòs amb el rellotge automàtic: s'avança a mà.)
        val article = tutDe("jordi", "Article interessant")
        vesA(article)
        menu("Article interessant"); opcio("Denuncia")
        // Manual clock from here on; esperaAMa moves the frames forward.
        compose.mainClock.autoAdvance = false
        esperaAMa { hiHa(hasText("Incompleix les normes")) }
        compose.onNodeWithText("Incompleix les normes").performClick()
        esperaAMa { hiHa(hasText("Res de correu brossa")) }
        compose.onNodeWithText("Envia la denúncia").assertIsNotEnabled()
        compose.onNodeWithText("Res de correu brossa").performClick()
        // Choosing a rule is what enables the submit button.
        esperaAMa { hiHa(hasText("Envia la denúncia") and isEnabled()) }
        // The comment field is the only text field inside the dialog.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Enllaç enganyós")
        esperaAMa { hiHa(hasSetTextAction() and hasText("Enllaç enganyós")) }
        compose.onNodeWithText("Envia la denúncia").performClick()
        esperaAMa {
            synchronized(servidor.estat) {
                servidor.estat.denuncies.any {
                    // A report for breaking the rules is stored with category "violation", the
                    // chosen rule's id and the comment.
                    it.idAutor == marta && it.idsTuts == listOf(article.id) && it.categoria == "violation" &&
                        it.idsNormes == listOf("2") && it.comentari == "Enllaç enganyós"
                }
            }
        }
        // The dialog is closed once the button is gone.
        esperaAMa { !hiHa(hasText("Envia la denúncia")) }
        // Automatic frames are turned back on so the later waits advance the clock themselves.
        compose.mainClock.autoAdvance = true

        // Copiar i compartir l'enllaç del tut.
        val url = "${servidor.url}/@jordi/${article.id}"
        menu("Article interessant"); opcio("Copia l'enllaç")
        val app = ApplicationProvider.getApplicationContext<Application>()
        compose.waitUntil(20_000) {
            // primaryClip stays null until something is copied, so the safe calls just give false
            // until then.
            app.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString() == url
        }
        menu("Article interessant"); opcio("Comparteix")
        // Sharing starts a chooser on the application, recorded by its shadow.
        val triador = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, triador.action)
        // The shared text is inside the chooser's wrapped intent; the deprecated
        // getParcelableExtra overload is suppressed.
        @Suppress("DEPRECATION")
        assertEquals(url, triador.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Boosts are left out, so the original post is returned and not someone's boost of it.
     */
    private fun tutDe(usuari: String, inici: String): TutDeProva =
        servidor.tutsDe(usuari).first { it.impulsDe == null && it.text.startsWith(inici) }

    /** Porta el tut al capdamunt de la llista (els tuts hi són per id). */
    private fun vesA(tut: TutDeProva) {
        espera(hasScrollToIndexAction())
        // performScrollToKey only finds the post when the list's keys are the post ids.
        compose.onNode(hasScrollToIndexAction()).performScrollToKey(tut.id)
    }

    /**
     * Matches nodes inside any node whose text contains the post's text.
     */
    private fun dins(text: String) = hasAnyAncestor(hasText(text, substring = true))
    /**
     * onNode fails if more than one post contains the text, so the texts used are unique.
     */
    private fun boto(text: String, descripcio: String) = compose.onNode(hasContentDescription(descripcio) and dins(text))
    /** Obre el menú del tut (quan no hi ha cap acció en curs, que hi posa una roda al lloc del botó). */
    private fun menu(text: String) {
        espera(hasContentDescription("Més opcions") and dins(text))
        boto(text, "Més opcions").performClick()
    }
    private fun opcio(text: String) {
        // The menu item can appear a moment after the tap, so the test waits before clicking it.
        espera(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    /** Espera [condicio] avançant el rellotge de Compose a mà, de deu en deu fotogrames. */
    private fun esperaAMa(condicio: () -> Boolean) {
        // A real-time limit of 20 seconds, not Compose time.
        val limit = System.currentTimeMillis() + 20_000
        do {
            // check throws IllegalStateException with this message once the limit has passed; it
            // runs before each batch of frames.
            check(System.currentTimeMillis() < limit) { "La condició no es compleix" }
            // Each batch moves 10 frames; the sleep and Espresso.onIdle let main-thread work and
            // server replies go through before the condition is checked again.
            repeat(10) { compose.mainClock.advanceTimeByFrame(); Thread.sleep(30); Espresso.onIdle() }
        } while (!condicio())
    }

    /** Espera que l'estat del servidor de prova compleixi [condicio]. */
    private fun esperaAlServidor(condicio: () -> Boolean) =
        compose.waitUntil(20_000) { compose.waitForIdle(); synchronized(servidor.estat) { condicio() } }
}
