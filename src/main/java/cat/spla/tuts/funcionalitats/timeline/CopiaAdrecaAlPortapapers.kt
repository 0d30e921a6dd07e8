package cat.spla.tuts.funcionalitats.timeline

import android.content.ClipData
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.toClipEntry

/** Posa [adreca] al portapapers, com a etiqueta i com a text. **/
suspend fun copiaAdrecaAlPortapapers(portaretalls: Clipboard, adreca: String) {
    // Plain-text clip labelled with the address itself; setting it suspends, so call from a
    // coroutine.
    val entrada = ClipData.newPlainText(adreca, adreca).toClipEntry()
    portaretalls.setClipEntry(entrada)
}
