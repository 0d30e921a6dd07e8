/*
 * Saves the viewer image to the gallery and always reports the outcome in a snackbar, unlike
 * sharing, which reports only failures.
 */
package cat.spla.tuts.funcionalitats.adjunts

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import cat.spla.tuts.R

internal suspend fun desaVisor(
    visor: AdjuntDelVisor,
    context: Context,
    avisos: SnackbarHostState,
) {
    val ok = desaImatgeAGaleria(context, visor.url)
    val missatge = if (ok) context.getString(R.string.visor_desada)
    else context.getString(R.string.visor_accio_fallida)
    avisos.mostra(missatge)
}
