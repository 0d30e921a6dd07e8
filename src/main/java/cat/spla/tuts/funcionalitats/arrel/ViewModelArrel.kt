package cat.spla.tuts.funcionalitats.arrel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cat.spla.tuts.R
import cat.spla.tuts.interficie.tema.AccentTriat
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.comptes.GestorComptes
import cat.spla.tuts.sistema.preferencies.GestorPreferencies
import cat.spla.tuts.sistema.preferencies.TemaTriat
import cat.spla.tuts.sistema.xarxa.ClientAutenticacio
import cat.spla.tuts.sistema.xarxa.GestorIncidencies
import cat.spla.tuts.sistema.xarxa.Incidencia

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel del contenidor arrel de l'aplicació.
 *
 * - Exposa les preferències globals ([enllacosDinsDeLApp], [autoReproduccio],
 *   [tema], [accent], [midaTextTuts]) perquè el tema i el comportament puguin
 *   dependre de la configuració global.
 * - Exposa l'estat derivat del context d'usuari (què s'ha de pintar a l'arrel)
 *   i les accions de context que mouen tota l'app: llistar comptes, canviar el
 *   compte actiu i iniciar el flux de desconnexió.
 * - Orquestra l'acció de desconnectar: aquest ViewModel crea el
 *   [ClientAutenticacio] just abans de cridar `revoca()` a partir de les
 *   credencials que li passa el [GestorComptes].
 *
 * Ús:
 * ```
 * val modelArrel: ViewModelArrel = hiltViewModel()
 * modelArrel.estat.collectAsState()
 * modelArrel.enllacosDinsDeLApp.collectAsState()
 * ```
 *
 * @param gestorComptes instància que centralitza el context d'usuari.
 * @param preferencies instància d'[GestorPreferencies] amb les claus d'app.
 * @param incidencies gestor on es publiquen les incidències per compte.
 */
@HiltViewModel
class ViewModelArrel @Inject constructor(
    private val gestorComptes: GestorComptes,
    preferencies: GestorPreferencies,
    private val incidencies: GestorIncidencies,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Indica si els enllaços web s'han d'obrir dins de l'app (`true`) o
     * delegar-los al navegador extern (`false`).
     * Inicialitzat a `true`.
     */
    val enllacosDinsDeLApp: StateFlow<Boolean> =
        preferencies.enllacosDinsDeLApp.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = true,
        )

    /**
     * Indica si la reproducció automàtica de vídeos està activada.
     */
    val autoReproduccio: StateFlow<Boolean> =
        preferencies.autoReproduccio.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = false,
        )

    /**
     * Variant de tema escollida per l'usuari. Inicialitzada a
     * [TemaTriat.SISTEMA].
     */
    val tema: StateFlow<TemaTriat> =
        preferencies.tema.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = TemaTriat.SISTEMA,
        )

    /**
     * Accent escollit per l'usuari. Inicialitzat a [AccentTriat.DINAMIC].
     */
    val accent: StateFlow<AccentTriat> =
        preferencies.accent.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = AccentTriat.DINAMIC,
        )

    /**
     * Mida base del text dels tuts. Inicialitzada a 14.
     */
    val midaTextTuts: StateFlow<Float> =
        preferencies.midaTextTuts.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = 14f,
        )

    /**
     * Only this class writes it. It starts in Repos and goes back there after every successful or
     * dismissed disconnect.
     */
    private val _estatDesconnexio =
        MutableStateFlow<EstatDesconnexio>(EstatDesconnexio.Repos)

    /**
     * Estat de la desconnexió que la UI pot traduir directament a un indicador
     * de càrrega o error.
     */
    val estatDesconnexio: StateFlow<EstatDesconnexio> = _estatDesconnexio.asStateFlow()

    /**
     * Llista de comptes disponibles, exposada en forma de [StateFlow] amb
     * valor inicial buit. Es presenta perquè les pantalles la puguin observar
     * amb `collectAsState()`.
     */
    val comptes: StateFlow<List<Compte>> =
        gestorComptes.comptes.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptyList(),
        )

    /**
     * Estat derivat calculat combinant l'identificador del compte actiu i la
     * llista de comptes. [EstatArrel.Carregant] és la primera emissió fins que
     * els dos fluxos d'origen han emès el seu primer valor.
     */
    val estat: StateFlow<EstatArrel> = combine(
        gestorComptes.compteActiuID,
        gestorComptes.comptes,
    ) { idActiu, llista ->
        val compte = llista.firstOrNull { it.id == idActiu }
        // An active ID that is absent or not in the list both give SenseCompte, never Carregant.
        // With duplicate IDs the first match wins.
        if (compte == null) EstatArrel.SenseCompte else EstatArrel.AmbCompte(compte)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = EstatArrel.Carregant,
    )

    /**
     * Retorna el flux d'incidències relacionades amb el [compteID] informat.
     */
    fun incidenciaDe(compteID: String): Flow<Incidencia?> = incidencies.de(compteID)

    /**
     * S'invoca quan l'usuari tria un compte concret. Delega a
     * [GestorComptes.canviaA].
     */
    fun canviaA(compteID: String) {
        // This returns before the switch finishes. The UI sees the change through estat once
        // compteActiuID emits. The work is cancelled if the ViewModel is cleared.
        viewModelScope.launch { gestorComptes.canviaA(compteID) }
    }

    /**
     * S'activa quan l'usuari demana desconnectar. Esborra el compte amb
     * [GestorComptes.esborra], revocant el testimoni al servidor amb un
     * [ClientAutenticacio] creat just abans de la crida. Si falla, l'estat
     * passa a [EstatDesconnexio.HaFallat].
     */
    fun desconnecta(compteID: String) {
        viewModelScope.launch {
            // Set before the suspending call so the UI can show progress for the whole server
            // round trip.
            _estatDesconnexio.value = EstatDesconnexio.Revocant
            try {
                // The client is built inside the callback from the credentials GestorComptes hands
                // over, so each revoke targets that account's own instance.
                gestorComptes.esborra(compteID) { auth ->
                    ClientAutenticacio(auth.instancia).revoca(
                        clientId = auth.clientId,
                        clientSecret = auth.clientSecret,
                        testimoniAcces = auth.testimoniAcces,
                    )
                }
                // Reached only if esborra returns without throwing.
                _estatDesconnexio.value = EstatDesconnexio.Repos
            } catch (e: CancellationException) {
                // Coroutine cancellation arrives as this exception, so it is rethrown before the
                // generic catch below; otherwise leaving the screen mid-revoke would be reported
                // as a failed disconnect.
                throw e
            } catch (e: Exception) {
                // The exception message can be null, so it falls back to a string resource.
                // compteID is kept so the UI can offer desconnectaSenseRevocar for that same
                // account.
                _estatDesconnexio.value = EstatDesconnexio.HaFallat(
                    compteID = compteID,
                    motiu = e.message ?: context.getString(R.string.comptes_sense_servidor),
                )
            }
        }
    }

    /**
     * Esborra el compte localment sense revocar el testimoni al servidor i
     * torna l'estat de desconnexió a [EstatDesconnexio.Repos].
     */
    fun desconnectaSenseRevocar(compteID: String) {
        viewModelScope.launch {
            gestorComptes.esborraSenseRevocar(compteID)
            // Reset only after the local delete returns. An exception from it leaves the previous
            // state, such as HaFallat, in place.
            _estatDesconnexio.value = EstatDesconnexio.Repos
        }
    }

    /** Torna l'estat de desconnexió a [EstatDesconnexio.Repos], sense acció pendent. */
    fun descartaErrorDeDesconnexio() {
        // Runs synchronously and only clears the state. No account is touched.
        _estatDesconnexio.value = EstatDesconnexio.Repos
    }
}
