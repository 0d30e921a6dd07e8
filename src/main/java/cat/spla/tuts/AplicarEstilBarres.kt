package cat.spla.tuts

import android.view.View
import androidx.core.view.WindowCompat

/**
 * Ajusta el color de les icones/textos de les barres del sistema via WindowCompat.
 * Una icona clara sobre fosc si [fosc] és true; fosca sobre clar si no.
 */
internal fun ActivitatPrincipal.aplicarEstilBarres(vista: View, fosc: Boolean) {
    val controladorInsets = WindowCompat.getInsetsController(window, vista)
    // A "light" bar appearance means dark icons, so both flags are the inverse of fosc.
    controladorInsets.isAppearanceLightStatusBars = !fosc
    controladorInsets.isAppearanceLightNavigationBars = !fosc
}
