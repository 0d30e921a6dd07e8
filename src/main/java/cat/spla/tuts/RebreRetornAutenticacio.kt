package cat.spla.tuts

import android.net.Uri
import androidx.compose.runtime.State
import cat.spla.tuts.funcionalitats.autenticacio.ViewModelAutenticacio

/**
 * Propaga a [autenticacio] l'URI de retorn guardada a [uriDelegate] (si n'hi ha)
 * i després la buida.
 */
internal fun ActivitatPrincipal.rebreRetorn(
    autenticacio: ViewModelAutenticacio,
    uriDelegate: State<Uri?>,
) {
    val uri = uriDelegate.value
    // Only a pending URI is forwarded. It is cleared after rebRetorn returns, so an exception
    // leaves it set.
    if (uri != null) {
        autenticacio.rebRetorn(uri)
        uriDeRetorn.value = null
    }
}
