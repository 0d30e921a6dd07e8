/*
 * Passes the viewer's url to copiaImatge, then always shows one notice: the copied message on
 * success, the shared failure message otherwise.
 */
package cat.spla.tuts.funcionalitats.adjunts

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import cat.spla.tuts.R

/** Copia la imatge del visor i n'avisa del resultat. */
internal suspend fun copiaVisor(
    visor: AdjuntDelVisor,
    context: Context,
    avisos: SnackbarHostState,
) {
    val ok = copiaImatge(context, visor.url)
    val missatge = if (ok) context.getString(R.string.visor_copiada)
    else context.getString(R.string.visor_accio_fallida)
    avisos.mostra(missatge)
}
