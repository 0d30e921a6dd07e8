package cat.spla.tuts.funcionalitats.arrel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.llistadetuts.FontDeTuts
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.interficie.MIDA_BOTO_FLOTANT
import cat.spla.tuts.interficie.MenuDesplegable
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat

/**
 * [Composable] que mostra un botó flotant que obre un menú desplegable amb opcions per al compte
 * i les preferències de l'usuari.
 *
 * @param capa [GraphicsLayer] que s'utilitza per dibuixar el fons difuminat del botó.
 * @param onObreLlistaDeTuts [Function] per mostrar una llista de tuts de tipus determinat.
 * @param onObreComptes [Function] per mostrar una llista amb els comptes seleccionats.
 * @param onObreEtiquetes [Function] que mostra la pantalla d'etiquetes.
 * @param modifier [Modifier][androidx.compose.ui.Modifier] opcional a aplicar.
 *
 */

@Composable
fun MenuMes(
    capa: GraphicsLayer,
    onObreLlistaDeTuts: (FontDeTuts) -> Unit,
    onObreComptes: (FontDeComptes) -> Unit,
    onObreEtiquetes: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Plain remember keeps the menu state across recompositions but not across configuration
    // changes, so the menu opens closed again after, for example, a rotation.
    var expanded by remember { mutableStateOf(false) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Clipping comes before the blurred background and the colour so both stay inside the
        // circle, and before clickable so the ripple is circular too. The border is applied after
        // them so it draws on top.
        Box(
            modifier = Modifier
                .size(MIDA_BOTO_FLOTANT)
                .clip(CircleShape)
                .fonsDifuminat(capa)
                .background(colorDeBarraFlotant())
                .border(
                    BorderStroke(
                        width = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    ),
                    CircleShape
                )
                .clickable {
                    // The button only opens the menu. Closing happens through onDismissRequest or
                    // an option's onClick.
                    expanded = true
                },
            contentAlignment = Alignment.Center
        ) {
            // The button shows only an icon, so this description is its accessible label.
            Icon(
                imageVector = Icons.Outlined.MoreHoriz,
                contentDescription = stringResource(R.string.mes_opcions),
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        MenuDesplegable(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Each active option sets expanded to false before calling its callback, so the menu
            // is already closed when the other screen is shown.
            OpcioDelMenuMes(
                text = R.string.mes_silenciats,
                icona = Icons.AutoMirrored.Outlined.VolumeOff,
                onClick = {
                    expanded = false
                    onObreComptes(FontDeComptes.Silenciats)
                }
            )
            OpcioDelMenuMes(
                text = R.string.mes_bloquejats,
                icona = Icons.Outlined.Block,
                onClick = {
                    expanded = false
                    onObreComptes(FontDeComptes.Bloquejats)
                }
            )
            // Opcions sense acció: es mostren desactivades
            OpcioDelMenuMes(
                text = R.string.mes_filtres,
                icona = Icons.Outlined.FilterAlt,
            )
            OpcioDelMenuMes(
                text = R.string.mes_llistes,
                icona = Icons.AutoMirrored.Outlined.List,
            )
            OpcioDelMenuMes(
                text = R.string.mes_etiquetes,
                icona = Icons.Outlined.Tag,
                onClick = {
                    expanded = false
                    onObreEtiquetes()
                }
            )
            // Dividers split the options into groups: accounts and organisation, saved tuts, and
            // scheduled tuts.
            HorizontalDivider()
            OpcioDelMenuMes(
                text = R.string.mes_favorits,
                icona = Icons.Outlined.Star,
                onClick = {
                    expanded = false
                    onObreLlistaDeTuts(FontDeTuts.Favorits)
                }
            )
            OpcioDelMenuMes(
                text = R.string.mes_marcadors,
                icona = Icons.Default.Bookmark,
                onClick = {
                    expanded = false
                    onObreLlistaDeTuts(FontDeTuts.Marcadors)
                }
            )
            HorizontalDivider()
            // There is no onClick, so this option stays disabled like filters and lists.
            OpcioDelMenuMes(
                text = R.string.mes_programats,
                icona = Icons.Outlined.CalendarMonth,
            )
        }
    }
}

/**
 * [Composable] per a cada opció del menú [MenuMes]
 *
 * @param text Text que apareixerà en el [DropdownMenuItem].
 * @param icona [ImageVector] que correspon a cada opció del menú.
 * @param onClick [Function] a executar quan es selecciona l'opció del menú. Si és nul·la,
 * l'opció es mostra desactivada.
 *
 */
@Composable
private fun OpcioDelMenuMes(
    text: Int,
    icona: ImageVector,
    onClick: (() -> Unit)? = null
) {
    // The wrapper is always passed because DropdownMenuItem needs a non-null onClick. With enabled
    // set to false it is never run, so a null onClick does nothing.
    DropdownMenuItem(
        text = { Text(text = stringResource(text)) },
        onClick = { onClick?.invoke() },
        leadingIcon = { Icon(icona, null) },
        enabled = onClick != null
    )
}
