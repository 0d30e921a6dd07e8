package cat.spla.tuts.funcionalitats.publicar

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first

/** Espera que l'alçada del teclat baixi per sota de [abans] i retorna el primer valor que hi torni a arribar. */
internal suspend inline fun CoroutineScope.esperaAlcadaVivaDelTeclat(
    alcadaVivaDelTeclat: State<Dp>, abans: Float
): Dp = snapshotFlow { alcadaVivaDelTeclat.value }
    .dropWhile { alcada: Dp ->
        alcada >= abans.dp
    }
    .first { alcada: Dp ->
        alcada >= abans.dp
    }
