package cat.spla.tuts.interficie.format

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import java.time.Instant
import kotlinx.coroutines.delay

/**
 * El moment present, injectat a l'arbre com a CompositionLocal. Per defecte és l'instant
 * en què es llegeix.
 */
val LocalAra: ProvidableCompositionLocal<Instant> = compositionLocalOf { Instant.now() }

/**
 * Proporciona [LocalAra] al [contingut], actualitzat cada [periodeMillis].
 */
@Composable
fun ProveidorDAra(periodeMillis: Long = 1000L, contingut: @Composable () -> Unit) {
    val ara by produceState(initialValue = Instant.now()) {
        while (true) {
            delay(periodeMillis)
            value = Instant.now()
        }
    }
    CompositionLocalProvider(LocalAra provides ara, contingut)
}
