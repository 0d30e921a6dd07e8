/*
 * Hosts the whole Compose interface in one activity and routes between screens through a single
 * navigation back stack per signed-in account. A redirect URI from the launch intent or a later
 * intent is published through uriDeRetorn, and the composition hands it to the authentication view
 * model whenever it changes. The root view model drives the theme, accent, text size, account
 * state and autoplay option; the theme choice also goes to the system night mode and to the system
 * bar icons. Once an account exists, every screen callback pushes or pops Destinacio entries on
 * that account's stack, and the account's incident banner is drawn over it.
 */
package cat.spla.tuts

import android.app.UiModeManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import cat.spla.tuts.funcionalitats.adjunts.AdjuntDelVisor
import cat.spla.tuts.funcionalitats.adjunts.CoordinadorDAutoReproduccio
import cat.spla.tuts.funcionalitats.adjunts.LocalAutoReproduccio
import cat.spla.tuts.funcionalitats.adjunts.LocalVideoEnMarxa
import cat.spla.tuts.funcionalitats.adjunts.PantallaVisor
import cat.spla.tuts.funcionalitats.arrel.EstatArrel
import cat.spla.tuts.funcionalitats.arrel.PantallaPestanyes
import cat.spla.tuts.funcionalitats.arrel.ViewModelArrel
import cat.spla.tuts.funcionalitats.autenticacio.PantallaAutenticacio
import cat.spla.tuts.funcionalitats.autenticacio.ViewModelAutenticacio
import cat.spla.tuts.funcionalitats.configuracio.PantallaConfiguracio
import cat.spla.tuts.funcionalitats.configuracio.PantallaQuantA
import cat.spla.tuts.funcionalitats.conversa.PantallaConversa
import cat.spla.tuts.funcionalitats.etiqueta.FontDEtiqueta
import cat.spla.tuts.funcionalitats.etiqueta.PantallaEtiqueta
import cat.spla.tuts.funcionalitats.etiqueta.PantallaEtiquetes
import cat.spla.tuts.funcionalitats.historic.PantallaHistoric
import cat.spla.tuts.funcionalitats.llistadetuts.FontDeTuts
import cat.spla.tuts.funcionalitats.llistadetuts.PantallaLlistaDeTuts
import cat.spla.tuts.funcionalitats.perfil.PantallaEditarPerfil
import cat.spla.tuts.funcionalitats.perfil.PantallaLlistaComptes
import cat.spla.tuts.funcionalitats.perfil.PantallaPerfil
import cat.spla.tuts.interficie.FranjaDIncidencia
import cat.spla.tuts.interficie.efectes.recordaCapaDeFons
import cat.spla.tuts.interficie.navegacio.Destinacio
import cat.spla.tuts.interficie.navegacio.LocalEnllacosDinsDeLApp
import cat.spla.tuts.interficie.navegacio.LocalObridorDelVisor
import cat.spla.tuts.interficie.tema.LocalMidaTextTuts
import cat.spla.tuts.interficie.tema.TemaTuts
import cat.spla.tuts.sistema.preferencies.TemaTriat
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.MutableStateFlow

@AndroidEntryPoint(ComponentActivity::class)
class ActivitatPrincipal : Hilt_ActivitatPrincipal() {

    /**
     * Latest redirect URI received, or null. It is written by onCreate on a fresh start and by
     * onNewIntent, and read as state inside the composition, where each new value restarts the
     * effect that passes it on. A StateFlow skips a value equal to its current one, so the same
     * URI delivered twice in a row triggers that effect only once.
     */
    internal val uriDeRetorn = MutableStateFlow<Uri?>(null)

    /**
     * Enables edge-to-edge drawing, stores the launch redirect and then builds the composition, so
     * the first composition already starts with the stored URI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Covers a cold start caused by the redirect itself. A recreation keeps the same intent,
        // whose redirect was already handled, so it is not read again.
        if (savedInstanceState == null) uriDeRetorn.value = intent?.data
        setContent {
            // Activity-scoped root view model. Its theme, text size and accent flows are collected
            // here, outside the theme, because they decide how TemaTuts is built.
            val arrel = hiltViewModel<ViewModelArrel>()
            // The State object is kept alongside the delegated value because aplicarTemaSplash
            // receives the State itself, not the current choice.
            val temaTriat = arrel.tema.collectAsStateWithLifecycle()
            val triat by temaTriat
            val midaText by arrel.midaTextTuts.collectAsStateWithLifecycle()
            val accent by arrel.accent.collectAsStateWithLifecycle()
            // Resolves the choice to a dark flag: SISTEMA follows the device setting, so on a
            // device in dark mode fosc is true, while CLAR and FOSC ignore the device.
            val fosc = when (triat) {
                TemaTriat.SISTEMA -> isSystemInDarkTheme()
                TemaTriat.CLAR    -> false
                TemaTriat.FOSC    -> true
            }
            // Aplica el mode nit triat a tota l'app.
            LaunchedEffect(triat) {
                // setApplicationNightMode exists only from API 31 (S), so on older devices neither
                // the splash theme nor the system night mode is touched and only the Compose theme
                // follows the choice. The effect reruns only when triat changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    aplicarTemaSplash(temaTriat)
                    // Maps each of the three choices to its UiModeManager night mode; if the
                    // service is unavailable, the safe call skips the update.
                    getSystemService(UiModeManager::class.java)?.setApplicationNightMode(
                        when (triat) {
                            TemaTriat.SISTEMA -> UiModeManager.MODE_NIGHT_AUTO
                            TemaTriat.CLAR    -> UiModeManager.MODE_NIGHT_NO
                            TemaTriat.FOSC    -> UiModeManager.MODE_NIGHT_YES
                        }
                    )
                }
            }
            // LocalView can only be read during composition, so the view is captured here for the
            // effect below to use.
            val vistaActivitat = LocalView.current
            // Les icones de les barres del sistema segueixen el tema.
            LaunchedEffect(fosc) {
                // Keyed on the resolved flag rather than on triat, so under SISTEMA the bar icons
                // also switch when the device itself changes between light and dark.
                aplicarEstilBarres(vistaActivitat, fosc)
            }
            // Everything below takes its colours from TemaTuts, built from the resolved dark flag
            // and the accent held by the root view model.
            TemaTuts(fosc = fosc, triat = accent) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    // A single authentication view model is shared by the redirect effect, the
                    // add-account overlay and the no-account screen, so the redirect reaches the
                    // same instance that either screen is using.
                    val autenticacio = hiltViewModel<ViewModelAutenticacio>()

                    // Resolved against the same activity view model store as the outer call, so it
                    // returns the same ViewModelArrel instance.
                    val arrel = hiltViewModel<ViewModelArrel>()
                    // collectAsState gives the State object itself, which rebreRetorn receives
                    // together with the authentication view model.
                    val uri = uriDeRetorn.collectAsState()
                    val estat by arrel.estat.collectAsStateWithLifecycle()
                    val enllacosDinsDeLApp by arrel.enllacosDinsDeLApp.collectAsStateWithLifecycle()
                    val autoReproduccio by arrel.autoReproduccio.collectAsStateWithLifecycle()
                    // Keyed on the URI value: runs on the first composition and again each time a
                    // different value is published, null included.
                    LaunchedEffect(uri.value) {
                        rebreRetorn(autenticacio, uri)
                    }
                    // Pantalla d'autenticació per afegir un altre compte.
                    var mostraAutenticacio by rememberSaveable { mutableStateOf(false) }
                    // Saveable, so the add-account overlay survives configuration changes and
                    // process recreation; while it is set, it replaces the whole interface.
                    if (mostraAutenticacio) {
                        PantallaAutenticacio(
                            viewModel = autenticacio,
                            onCancella = { mostraAutenticacio = false },
                            onFet = { mostraAutenticacio = false },
                        )
                        // Ends this Surface content early, so none of the account navigation below
                        // is composed while the overlay is shown and whatever was remembered there
                        // leaves the composition.
                        return@Surface
                    }

                    // Provided to every screen below; the stored text size is turned into sp units
                    // here.
                    CompositionLocalProvider(
                        LocalEnllacosDinsDeLApp provides enllacosDinsDeLApp,
                        LocalMidaTextTuts provides midaText.sp,
                    ) {
                        // The root account state picks the screen: nothing while loading, the
                        // sign-in screen with no callbacks when there is no account, and the
                        // current account's navigation otherwise.
                        when (val e = estat) {
                            EstatArrel.Carregant -> Unit // Res mentre es carrega.
                            EstatArrel.SenseCompte -> PantallaAutenticacio(viewModel = autenticacio)
                            is EstatArrel.AmbCompte -> key(e.compte.id) {
                                // The key block ties everything remembered below to the account
                                // id, so switching accounts drops the old back stack, viewer
                                // opener, video state and autoplay coordinator, and the new
                                // account starts at the tabs destination. The opener ignores an
                                // empty attachment list, so it never pushes a viewer with nothing
                                // to show.
                                val compte = e.compte

                                // Una sola pila de navegació per compte, que comença a les pestanyes.
                                val pila = rememberNavBackStack(Destinacio.Pestanyes)
                                // Obre el visor d'adjunts sobre la pila del compte.
                                val obridor: (List<AdjuntDelVisor>, Int) -> Unit = remember(pila) {
                                    { adjunts, inicial ->
                                        if (adjunts.isNotEmpty()) pila.add(Destinacio.Adjunts(adjunts, inicial))
                                    }
                                }

                                // The incident flow is requested once per account id rather than
                                // on every recomposition; until it emits, the banner receives
                                // null.
                                val incidencia by remember(compte.id) {
                                    arrel.incidenciaDe(compte.id)
                                }.collectAsStateWithLifecycle(initialValue = null)

                                // El vídeo en marxa, compartit per totes les destinacions del compte.
                                val videoEnPantallaSencera = remember(compte.id) { mutableStateOf<String?>(null) }
                                // Només quan l'opció és activa.
                                val autoReproduccioLocal = if (autoReproduccio) {
                                    // Remembered inside the branch, so turning autoplay off
                                    // removes this coordinator from the composition and turning it
                                    // back on creates a new one; screens read null while the
                                    // option is off.
                                    remember { CoordinadorDAutoReproduccio() }
                                } else null

                                // These locals let any screen on the stack open the viewer, join
                                // autoplay and share which video is in full screen without passing
                                // them through each screen's parameters.
                                CompositionLocalProvider(
                                    LocalAutoReproduccio provides autoReproduccioLocal,
                                    LocalObridorDelVisor provides obridor,
                                    LocalVideoEnMarxa provides videoEnPantallaSencera,
                                ) {
                                    // Shows the top entry of pila. The system back handler pops
                                    // only while more than one entry remains, so it never removes
                                    // the Pestanyes root. The first decorator gives each entry its
                                    // own saved state and the second its own ViewModelStore, so
                                    // view models created inside a screen belong to that entry and
                                    // are cleared when it is popped.
                                    NavDisplay(
                                        backStack = pila,
                                        onBack = { if (pila.size > 1) pila.removeLastOrNull() },
                                        entryDecorators =
                                            listOf(
                                                rememberSaveableStateHolderNavEntryDecorator(),
                                                rememberViewModelStoreNavEntryDecorator(),
                                            ),
                                    ) { destinacio ->
                                        when (destinacio) {
                                            is Destinacio.Pestanyes -> NavEntry(destinacio) {
                                                // The tabs screen is the stack root and gets no back
                                                // callback. Adding an account resets the shared
                                                // authentication view model before raising the
                                                // overlay, so no earlier sign-in state carries over.
                                                // onObreComptes and onObreLlista both push the same
                                                // account list destination, and a conversation is
                                                // opened by it.contingut.id of the item passed in.
                                                PantallaPestanyes(
                                                    compte = compte,
                                                    onAfegeixCompte = {
                                                        autenticacio.reinicia()
                                                        mostraAutenticacio = true
                                                    },
                                                    onObreConfiguracio = { pila.add(Destinacio.Configuracio) },
                                                    onEditaPerfil = { pila.add(Destinacio.EditarPerfil) },
                                                    onObreConversa = { pila.add(Destinacio.Conversa(it.contingut.id)) },
                                                    onObrePerfil = { pila.add(Destinacio.Perfil(it)) },
                                                    onObreEtiqueta = { pila.add(Destinacio.Etiqueta(it)) },
                                                    onObreComptes = { pila.add(Destinacio.LlistaComptes(it)) },
                                                    onObreLlista = { pila.add(Destinacio.LlistaComptes(it)) },
                                                    onObreEtiquetes = { pila.add(Destinacio.Etiquetes) },
                                                    onObreHistoric = { pila.add(Destinacio.Historic(it)) },
                                                    onObreCites = { pila.add(Destinacio.LlistaDeTuts(FontDeTuts.Cites(it))) },
                                                    onObreLlistaDeTuts = { pila.add(Destinacio.LlistaDeTuts(it)) },
                                                )
                                            }
                                            is Destinacio.Conversa -> NavEntry(destinacio) {
                                                // A conversation can push further conversations for
                                                // items shown in it, so the stack grows by one entry
                                                // per thread followed; onEnrere pops only this one.
                                                PantallaConversa(
                                                    compte = compte,
                                                    idTut = destinacio.idTut,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                    onObreConversa = { pila.add(Destinacio.Conversa(it.contingut.id)) },
                                                    onObrePerfil = { pila.add(Destinacio.Perfil(it)) },
                                                    onObreEtiqueta = { pila.add(Destinacio.Etiqueta(it)) },
                                                    onObreComptes = { pila.add(Destinacio.LlistaComptes(it)) },
                                                    onObreHistoric = { pila.add(Destinacio.Historic(it)) },
                                                    onObreCites = { pila.add(Destinacio.LlistaDeTuts(FontDeTuts.Cites(it))) },
                                                )
                                            }
                                            is Destinacio.Perfil -> NavEntry(destinacio) {
                                                // Remembered within this entry, so each profile on
                                                // the stack gets its own capaDeFons, kept as long as
                                                // the entry's saved state.
                                                val capaDeFons = recordaCapaDeFons()
                                                // As on the tabs, onObreComptes and onObreLlista
                                                // both push an account list; onEnrere pops this
                                                // profile.
                                                PantallaPerfil(
                                                    compte = compte,
                                                    idCompte = destinacio.idCompte,
                                                    capa = capaDeFons,
                                                    onObreConversa = { pila.add(Destinacio.Conversa(it.contingut.id)) },
                                                    onObrePerfil = { pila.add(Destinacio.Perfil(it)) },
                                                    onObreEtiqueta = { pila.add(Destinacio.Etiqueta(it)) },
                                                    onObreComptes = { pila.add(Destinacio.LlistaComptes(it)) },
                                                    onObreLlista = { pila.add(Destinacio.LlistaComptes(it)) },
                                                    onObreHistoric = { pila.add(Destinacio.Historic(it)) },
                                                    onObreCites = { pila.add(Destinacio.LlistaDeTuts(FontDeTuts.Cites(it))) },
                                                    onEnrere = { pila.removeLastOrNull() },
                                                )
                                            }
                                            is Destinacio.LlistaComptes -> NavEntry(destinacio) {
                                                // Lists the accounts described by the destination's
                                                // font; choosing one pushes that account's profile.
                                                PantallaLlistaComptes(
                                                    compte = compte,
                                                    font = destinacio.font,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                    onObrePerfil = { pila.add(Destinacio.Perfil(it)) },
                                                )
                                            }
                                            is Destinacio.LlistaDeTuts -> NavEntry(destinacio) {
                                                // Generic list for the destination's FontDeTuts
                                                // source; onObreCites wraps its argument in
                                                // FontDeTuts.Cites and pushes another list of this
                                                // same kind.
                                                PantallaLlistaDeTuts(
                                                    compte = compte,
                                                    font = destinacio.font,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                    onObreConversa = { pila.add(Destinacio.Conversa(it.contingut.id)) },
                                                    onObrePerfil = { pila.add(Destinacio.Perfil(it)) },
                                                    onObreComptes = { pila.add(Destinacio.LlistaComptes(it)) },
                                                    onObreHistoric = { pila.add(Destinacio.Historic(it)) },
                                                    onObreCites = { pila.add(Destinacio.LlistaDeTuts(FontDeTuts.Cites(it))) },
                                                )
                                            }
                                            // Matched by equality rather than by a type check,
                                            // unlike the branches around it.
                                            Destinacio.Etiquetes -> NavEntry(destinacio) {
                                                // Choosing a name pushes Etiqueta, while
                                                // onObreLlista pushes LlistaDEtiquetes with an id;
                                                // both end in PantallaEtiqueta.
                                                PantallaEtiquetes(
                                                    compte = compte,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                    onObreEtiqueta = { pila.add(Destinacio.Etiqueta(it)) },
                                                    onObreLlista = { pila.add(Destinacio.LlistaDEtiquetes(it)) },
                                                )
                                            }
                                            is Destinacio.LlistaDEtiquetes -> NavEntry(destinacio) {
                                                // LlistaDEtiquetes and Etiqueta share
                                                // PantallaEtiqueta and differ only in the font: here
                                                // Llista built from the destination id, below Nom
                                                // built from a name.
                                                val font = FontDEtiqueta.Llista(destinacio.id)
                                                PantallaEtiqueta(
                                                    compte = compte,
                                                    font = font,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                    onObreConversa = { pila.add(Destinacio.Conversa(it.contingut.id)) },
                                                    onObrePerfil = { pila.add(Destinacio.Perfil(it)) },
                                                    onObreComptes = { pila.add(Destinacio.LlistaComptes(it)) },
                                                    onObreHistoric = { pila.add(Destinacio.Historic(it)) },
                                                    onObreCites = { pila.add(Destinacio.LlistaDeTuts(FontDeTuts.Cites(it))) },
                                                )
                                            }
                                            is Destinacio.Etiqueta -> NavEntry(destinacio) {
                                                // Name-based variant of the same screen, with the
                                                // same callbacks as the id-based one above.
                                                val font = FontDEtiqueta.Nom(destinacio.nom)
                                                PantallaEtiqueta(
                                                    compte = compte,
                                                    font = font,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                    onObreConversa = { pila.add(Destinacio.Conversa(it.contingut.id)) },
                                                    onObrePerfil = { pila.add(Destinacio.Perfil(it)) },
                                                    onObreComptes = { pila.add(Destinacio.LlistaComptes(it)) },
                                                    onObreHistoric = { pila.add(Destinacio.Historic(it)) },
                                                    onObreCites = { pila.add(Destinacio.LlistaDeTuts(FontDeTuts.Cites(it))) },
                                                )
                                            }
                                            is Destinacio.Historic -> NavEntry(destinacio) {
                                                // From here on the screens only pop themselves and
                                                // push nothing, except Configuracio, which can push
                                                // QuantA.
                                                PantallaHistoric(
                                                    compte = compte,
                                                    idTut = destinacio.idTut,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                )
                                            }
                                            is Destinacio.EditarPerfil -> NavEntry(destinacio) {
                                                // Edits the signed-in account, so only compte and
                                                // the back callback are passed.
                                                PantallaEditarPerfil(
                                                    compte = compte,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                )
                                            }
                                            is Destinacio.Configuracio -> NavEntry(destinacio) {
                                                // Like QuantA, this screen is not given compte; it
                                                // is the only way onto the stack for QuantA.
                                                PantallaConfiguracio(
                                                    onEnrere = { pila.removeLastOrNull() },
                                                    onObreQuantA = { pila.add(Destinacio.QuantA) },
                                                )
                                            }
                                            is Destinacio.QuantA -> NavEntry(destinacio) {
                                                PantallaQuantA(
                                                    onEnrere = { pila.removeLastOrNull() },
                                                )
                                            }
                                            is Destinacio.Adjunts -> NavEntry(destinacio) {
                                                // Pushed only by the opener provided above, which
                                                // has already rejected empty lists, so adjunts
                                                // always holds at least one item here, with inicial
                                                // as given to the opener.
                                                PantallaVisor(
                                                    adjunts = destinacio.adjunts,
                                                    inicial = destinacio.inicial,
                                                    onEnrere = { pila.removeLastOrNull() },
                                                )
                                            }
                                            else -> error("Destinació desconeguda: $destinacio")
                                        }
                                    }
                                }

                                // Sobre tot el que hi ha sota, fins i tot el visor d'adjunts.
                                FranjaDIncidencia(incidencia)
                            }
                        }
                    }
                }
            }
        }
    }

    // La redirecció pot arribar amb l'activitat ja oberta.
    override fun onNewIntent(intent: Intent) {
        // Handles a redirect that arrives while the activity is already open, instead of a new
        // activity being started for it.
        super.onNewIntent(intent)
        // Replaces the activity's intent, so later reads of intent see this one rather than the
        // launch intent.
        setIntent(intent)
        // Publishing the data restarts the redirect effect in the composition, provided it differs
        // from the value already held.
        uriDeRetorn.value = intent.data
    }

}
