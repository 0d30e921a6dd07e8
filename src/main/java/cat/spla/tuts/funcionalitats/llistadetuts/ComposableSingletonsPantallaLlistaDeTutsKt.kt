/*
 * Holds the fixed composable content used by the Tut list screen, each stored once as a field of a
 * singleton object so the screen shares a single instance. The items are a back-arrow icon, an
 * empty 48dp box for a row, a retry label for a row, and a centred loading spinner for a list
 * item. None of them reads outside state, and all of their text comes from string resources.
 */
package cat.spla.tuts.funcionalitats.llistadetuts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R

/**
 * Lambdas componibles sin capturas usadas por la pantalla de la lista de Tuts.
 */
object ComposableSingletonsPantallaLlistaDeTutsKt {
    // Icono de volver atrás.
    internal val `lambda$-767850877`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.conversa_enrere),
        )
    }

    /**
     * Takes up a 48dp square in a row without drawing anything.
     */
    internal val `lambda$118159182`: @Composable RowScope.() -> Unit = {
        Box(Modifier.size(48.dp))
    }

    /**
     * Row content that shows only the localised retry label.
     */
    internal val `lambda$-1266918560`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.accio_reintenta))
    }

    /**
     * List-item content: full width with 24dp padding on every side, and the spinner centred
     * inside.
     */
    internal val `lambda$1109010085`: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Fixed at 28dp, so the item is 28 + 24 + 24 = 76dp tall.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp)
            )
        }
    }
}
