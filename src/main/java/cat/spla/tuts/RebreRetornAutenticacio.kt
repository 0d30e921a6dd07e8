package cat.spla.tuts

import android.net.Uri
import androidx.compose.runtime.State
import cat.spla.tuts.funcionalitats.autenticacio.ViewModelAutenticacio

/**
 * Propaga a [autenticacio] l'URI de retorn guardada a [uriDelegate] (si n'hi ha)
 * i, si l'accepta, la buida.
 */
internal fun ActivitatPrincipal.rebreRetorn(
    autenticacio: ViewModelAutenticacio,
    uriDelegate: State<Uri?>,
) {
    val uri = uriDelegate.value
    // Only a pending URI is forwarded, and it is cleared only when it was accepted; an exception
    // leaves it set. One not accepted stays here and is not retried until a different value
    // arrives.
    if (uri != null && autenticacio.processaRedireccioOAuth(uri)) {
        uriDeRetorn.value = null
    }
}
