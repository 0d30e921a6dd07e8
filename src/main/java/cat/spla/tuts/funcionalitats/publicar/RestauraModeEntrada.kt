/*
 * Compose disposal result that puts the window's earlier soft-input mode back on dispose. A null
 * earlier mode leaves the window unchanged.
 */
package cat.spla.tuts.funcionalitats.publicar

import android.view.Window

import androidx.compose.runtime.DisposableEffectResult

internal class RestauraModeEntrada(
    private val modeAnterior: Int?,
    private val finestra: Window,
) : DisposableEffectResult {

    override fun dispose() {
        modeAnterior?.let(finestra::setSoftInputMode)
    }
}
