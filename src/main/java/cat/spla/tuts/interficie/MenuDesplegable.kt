/*
 * Wraps Material 3 DropdownMenu so every menu built through it uses the container shape
 * FORMA_DE_CONTENIDOR and is focusable by default.
 */
package cat.spla.tuts.interficie

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.PopupProperties

/**
 * Passing custom PopupProperties replaces the focusable default entirely.
 */
@Composable
fun MenuDesplegable(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    properties: PopupProperties = PopupProperties(
        focusable = true,
    ),
    content: @Composable ColumnScope.() -> Unit,
) {
    // All arguments are forwarded unchanged except the shape, which callers cannot override.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        properties = properties,
        shape = FORMA_DE_CONTENIDOR,
        content = content,
    )
}
