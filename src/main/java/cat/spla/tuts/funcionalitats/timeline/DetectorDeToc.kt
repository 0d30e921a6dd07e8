package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Detector de toc (tap) que consumeix els tocs sense fer cap acció. */
internal val DetectorDeToc: PointerInputEventHandler = PointerInputEventHandler { detectTapGestures(onTap = {}) }
