package cat.spla.tuts.funcionalitats.adjunts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Vídeo que està en marxa ara mateix, o `null` si cap.
 */
val LocalVideoEnMarxa: ProvidableCompositionLocal<MutableState<String?>> =
    staticCompositionLocalOf<MutableState<String?>> {
        // Fallback without a provider; as a static local, replacing the provided state recomposes
        // the whole subtree.
        mutableStateOf(null)
    }
