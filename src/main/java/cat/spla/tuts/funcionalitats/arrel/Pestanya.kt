package cat.spla.tuts.funcionalitats.arrel

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Search
import androidx.compose.ui.graphics.vector.ImageVector

import cat.spla.tuts.R

/**
 * Pestanyes de la capa principal de l'aplicació, cadascuna amb la seva
 * icona i l'etiqueta que es mostra.
 */
internal enum class Pestanya(val icona: ImageVector, @param:StringRes val etiqueta: Int) {
    /**
     * The entries keep this declaration order, so reordering constants reorders any iteration over
     * the tabs. Each etiqueta is a string resource id.
     */
    INICI(Icons.Filled.Home, R.string.pestanya_inici),
    CERCA(Icons.Outlined.Search, R.string.pestanya_cerca),
    NOTIFICACIONS(Icons.Outlined.Notifications, R.string.pestanya_notificacions),
    PERFIL(Icons.Filled.Person, R.string.pestanya_perfil),
}
