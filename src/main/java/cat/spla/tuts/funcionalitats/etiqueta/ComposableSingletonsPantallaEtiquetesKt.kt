/*
 * Holds fixed composable content for a tags screen: button labels, icons with accessibility
 * descriptions, a screen title, a dialog title and a lazy-list loading item. Values with a
 * RowScope receiver fit row-shaped slots such as Material3 button content. The plain no-argument
 * values fit icon and title slots. Each one is an object-level value built once on first access.
 * Resource strings and theme styles are read when the lambda composes, not when it is created.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import cat.spla.tuts.R

@Suppress("all")
internal object ComposableSingletonsPantallaEtiquetesKt {
    /**
     * maxLines = 1 keeps the unfollow label to a single line, so extra text is clipped instead of
     * growing the row.
     */
    @Suppress("Unused")
    internal val lambda182595888: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(id = R.string.perfil_deixa_de_seguir),
            maxLines = 1,
        )
    }
    @Suppress("Unused")
    internal val TextAfegeix: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Text(androidx.compose.ui.res.stringResource(id = R.string.etiquetes_afegeix))
    }
    @Suppress("Unused")
    internal val TextCancella: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Text(androidx.compose.ui.res.stringResource(id = R.string.accio_cancella))
    }
    /**
     * The content description reuses the string from TextAfegeix, so the icon and the text button
     * announce the same action.
     */
    @Suppress("Unused")
    internal val IconaAfegir: @Composable (() -> kotlin.Unit) = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = androidx.compose.ui.res.stringResource(id = R.string.etiquetes_afegeix)
        )
    }
    /**
     * Kept to one line, like the unfollow label.
     */
    @Suppress("Unused")
    internal val lambdaMinus2027100950: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(id = R.string.etiquetes_treu_destacada),
            maxLines = 1,
        )
    }
    @Suppress("Unused")
    internal val TextReintenta: @Composable (androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit) = {
        Text(androidx.compose.ui.res.stringResource(id = R.string.accio_reintenta))
    }
    /**
     * Wraps RodetaDeFila so it can be passed where lazy-list item content with a LazyItemScope
     * receiver is expected.
     */
    @Suppress("Unused")
    internal val lambdaMinus1835000346: @Composable (LazyItemScope.() -> kotlin.Unit) = {
        RodetaDeFila()
    }
    /**
     * The explicit SemiBold weight overrides the weight in the theme's titleMedium style, while
     * the rest of that style still applies.
     */
    @Suppress("Unused")
    internal val TitolPantallaEtiquetes: @Composable (() -> kotlin.Unit) = {
        Text(
            text = androidx.compose.ui.res.stringResource(id = R.string.mes_etiquetes),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }
    @Suppress("Unused")
    internal val TitolDialegAfegir: @Composable (() -> kotlin.Unit) = {
        Text(text = androidx.compose.ui.res.stringResource(id = R.string.etiquetes_afegeix_etiqueta))
    }
    @Suppress("Unused")
    internal val IconaEnrere: @Composable (() -> kotlin.Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(id = R.string.conversa_enrere)
        )
    }
    /**
     * The description says the icon edits the list, which gives the icon-only control a spoken
     * label.
     */
    @Suppress("Unused")
    internal val IconaEditar: @Composable (() -> kotlin.Unit) = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = androidx.compose.ui.res.stringResource(id = R.string.etiquetes_edita_llista)
        )
    }
}
