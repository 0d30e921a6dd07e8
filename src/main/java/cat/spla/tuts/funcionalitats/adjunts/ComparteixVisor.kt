/*
 * Shares the viewer attachment, as an address when it is playable and otherwise as an image.
 */
package cat.spla.tuts.funcionalitats.adjunts

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import cat.spla.tuts.R

internal suspend fun comparteixVisor(
    visor: AdjuntDelVisor,
    context: Context,
    avisos: SnackbarHostState,
) {
    val ok = if (visor.esReproduible) comparteixAdreca(context, visor.url)
    else comparteixImatge(context, visor.url)
    // Only a failed share is announced; success stays silent.
    if (!ok) avisos.mostra(context.getString(R.string.visor_accio_fallida))
}
