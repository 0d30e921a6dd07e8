/*
 * Exposes the settings screen's state: the stored preferences and a calculated cache size. Each
 * preference is read from GestorPreferencies as a StateFlow that holds a default until the store
 * emits and stays collected until five seconds after the last subscriber leaves. Setters only
 * write to the store, and new values come back through those flows. The cache size is calculated
 * at creation and again after each clear, and the result is published through estat.
 */
package cat.spla.tuts.funcionalitats.configuracio

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.interficie.tema.AccentTriat
import cat.spla.tuts.sistema.dades.GestorCache
import cat.spla.tuts.sistema.preferencies.GestorPreferencies
import cat.spla.tuts.sistema.preferencies.TemaTriat
import coil3.SingletonImageLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class ViewModelConfiguracio
@Inject
constructor(
    private val cache: GestorCache,
    private val preferencies: GestorPreferencies,
    @param:ApplicationContext private val context: Context,
) : ViewModel() {

    // Starts as Calculant so the screen has a state before the first size is known. Only this
    // class writes it, and the UI reads the read-only estat.
    private val estatIntern = MutableStateFlow<EstatConfiguracio>(EstatConfiguracio.Calculant)
    val estat: StateFlow<EstatConfiguracio> = estatIntern.asStateFlow()

    /** Si els enllaços s'obren dins de l'app. Per defecte, sí. */
    val enllacosDinsDeLApp: StateFlow<Boolean> =
        preferencies.enllacosDinsDeLApp.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = true,
        )

    /** Reproducció automàtica. Per defecte, desactivada. */
    val autoReproduccio: StateFlow<Boolean> =
        preferencies.autoReproduccio.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = false,
        )

    /** Tema visual triat per l'usuari. Per defecte, segueix el sistema. */
    val tema: StateFlow<TemaTriat> =
        preferencies.tema.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = TemaTriat.SISTEMA,
        )

    /** Accent de color. Per defecte, el dinàmic. */
    val accent: StateFlow<AccentTriat> =
        preferencies.accent.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = AccentTriat.DINAMIC,
        )

    /** Mida del text dels tuts. Per defecte 14. */
    val midaTextTuts: StateFlow<Float> =
        preferencies.midaTextTuts.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = 14f,
        )

    init {
        // Runs once per ViewModel, and esborra runs it again after each clear.
        calculaMida()
    }

    // The launched write does not touch autoReproduccio directly; the stored value reaches it
    // through the preference flow.
    fun fixaAutoReproduccio(activa: Boolean) {
        viewModelScope.launch { preferencies.fixaAutoReproduccio(activa) }
    }

    fun fixaEnllacosDinsDeLApp(dins: Boolean) {
        viewModelScope.launch { preferencies.fixaEnllacosDinsDeLApp(dins) }
    }

    fun fixaTema(tema: TemaTriat) {
        viewModelScope.launch { preferencies.fixaTema(tema) }
    }

    fun fixaAccent(accent: AccentTriat) {
        viewModelScope.launch { preferencies.fixaAccent(accent) }
    }

    /** Canvia la mida del text als tuts. */
    fun fixaMidaTextTuts(mida: Float) {
        viewModelScope.launch { preferencies.fixaMidaTextTuts(mida) }
    }

    /** Calcula la mida de la cache fora del fil principal. */
    private fun calculaMida() {
        viewModelScope.launch {
            val mida =
                withContext(Dispatchers.IO) {
                    // Both sizes come from the file system, so they are read on the IO dispatcher,
                    // and the result is published after switching back to the viewModelScope
                    // context.
                    MidaDeLaCache(midaDeLesImatges(), midaDeLesDades())
                }
            estatIntern.value = EstatConfiguracio.Mostrant(mida)
        }
    }

    fun esborra() {
        // This returns while the size is still Calculant. Checking esborrant and setting it before
        // launching means repeated taps start only one clear.
        val mostrant = estatIntern.value as? EstatConfiguracio.Mostrant ?: return
        if (mostrant.esborrant) return
        estatIntern.value = mostrant.copy(esborrant = true)
        viewModelScope.launch {
            try {
                // The app's own cache is cleared first. If it throws, the image caches below are
                // skipped, but the size is still recalculated.
                cache.netejaTot()
                withContext(Dispatchers.IO) {
                    val loader = SingletonImageLoader.get(context)
                    loader.memoryCache?.clear()
                    loader.diskCache?.clear()
                }
            } catch (e: CancellationException) {
                // La cancel·lació es propaga.
                throw e
            } catch (_: Exception) {
                // Un error no impedeix tornar a calcular la mida.
            } finally {
                // Running in finally means a fresh Mostrant replaces the esborrant state whether
                // the clear succeeded or failed.
                calculaMida()
            }
        }
    }

    internal fun midaDeLesDades(): Long {
        val base = context.getDatabasePath("tuts.db")
        // The database's write-ahead log and shared-memory files sit beside it, and missing ones
        // are skipped. For example, a 40960-byte database with an 8192-byte -wal and no -shm gives
        // 49152.
        return listOf(
                base,
                File("${base.path}-wal"),
                File("${base.path}-shm"),
            )
            .filter { it.exists() }
            .sumOf { it.length() }
    }

    // This is 0 when the image loader has no disk cache.
    internal fun midaDeLesImatges(): Long =
        SingletonImageLoader.get(context).diskCache?.size ?: 0L
}
