package cat.spla.tuts.interficie

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Radi de les cantonades del contenidor (RoundedCornerShape()).
 *
 * Per a mantenir la forma de tots els camps de text.
 */
val FORMA_DE_CONTENIDOR = RoundedCornerShape(20.dp)
