/*
 * Shows the active account's avatar as a button that opens a dropdown listing every stored
 * account, with a check mark on the active one, plus entries to add an account, log out the active
 * one and, when a callback is given, open settings. The account list and the disconnect status
 * come as flows from ViewModelArrel, and switching or disconnecting is handed back to it by
 * account id. Local state records whether the menu is open and which account awaits logout
 * confirmation. Confirming calls desconnecta. A separate dialog appears whenever the disconnect
 * status is HaFallat, whether or not the menu is open, and offers a retry or removal without
 * revocation.
 */
package cat.spla.tuts.funcionalitats.arrel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.interficie.MenuDesplegable
import cat.spla.tuts.sistema.comptes.Compte
import coil3.compose.AsyncImage

/**
 * Avatar de l'usuari + menú desplegable per canviar de compte, afegir-ne un de nou, desconnectar-lo i
 * (opcionalment) obrir la configuració. Cada compte s'identifica per nom + instancia alhora.
 *
 * Desconnectar demana confirmacio, i si la revocacio del token falla ofereix reintentar o
 * esborrar-lo igualment. Els comptes i l'estat de desconnexio es llegeixen del [ViewModelArrel];
 * les accions (canviar de compte, desconnectar-lo) es deleguen al ViewModel.
 */
@Composable
fun MenuComptes(
    compteActiu: Compte,
    onAfegeixCompte: () -> Unit,
    onObreConfiguracio: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    mida: Dp = 40.dp,
    viewModel: ViewModelArrel = hiltViewModel(),
) {
    // The lifecycle-aware collection only gathers values while the screen is at least started, and
    // each new list recomposes the menu.
    val comptes by viewModel.comptes.collectAsStateWithLifecycle()
    val estatDesconnexio by viewModel.estatDesconnexio.collectAsStateWithLifecycle()
    // These are remembered across recompositions only. A non-null compteAEsborrar is what makes
    // the confirmation dialog appear.
    var desplegat by remember { mutableStateOf(false) }
    var compteAEsborrar by remember { mutableStateOf<Compte?>(null) }

    Box(modifier) {
        // Tapping the avatar only raises the flag. The menu below reads it to decide whether it is
        // shown.
        IconButton(onClick = { desplegat = true }) {
            // The same private avatar helper is reused here at the caller's size, 40 dp by
            // default, and at 28 dp inside each menu row.
            AvatarDeCompte(url = compteActiu.avatarURL, mida = mida)
        }

        // The lambda passed as the second argument resets the flag, so dismissing the menu and
        // every item click close it the same way.
        MenuDesplegable(desplegat, { desplegat = false }) {
            // Rows follow the order in which the view model emits accounts. The active one is
            // recognised by comparing ids, not by object identity.
            comptes.forEach { compte ->
                DropdownMenuItem(
                    text = {
                        Column {
                            // The handle is shown with a leading @, and the instancia value goes
                            // on a smaller second line.
                            Text("@${compte.acct}", style = MaterialTheme.typography.bodyMedium)
                            Text(
                                compte.instancia,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    },
                    leadingIcon = { AvatarDeCompte(url = compte.avatarURL, mida = 28.dp) },
                    trailingIcon = {
                        if (compte.id == compteActiu.id) {
                            // Only the row whose id equals the active account's id gets this check
                            // mark.
                            Icon(Icons.Filled.Check, contentDescription = stringResource(R.string.comptes_actiu))
                        }
                    },
                    onClick = {
                        desplegat = false
                        if (compte.id != compteActiu.id) {
                            // The view model is asked to switch only for a different account.
                            // Tapping the already active account just closes the menu.
                            viewModel.canviaA(compte.id)
                        }
                    },
                )
            }
            // The divider separates the account rows from the actions, which always follow the
            // list, even when it is empty.
            HorizontalDivider()
            DropdownMenuItem(
                text = { Text(stringResource(R.string.comptes_afegix_compte)) },
                leadingIcon = { Icon(Icons.Filled.Add, null) },
                onClick = {
                    desplegat = false
                    onAfegeixCompte()
                },
            )
            // Logging out does not act directly. It closes the menu and stores the active account,
            // which opens the confirmation dialog. The account is captured at click time, so the
            // dialog keeps naming it even if the active account changes before confirmation.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.comptes_desconnecta_compte, compteActiu.acct)) },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.Logout, null) },
                onClick = {
                    desplegat = false
                    compteAEsborrar = compteActiu
                },
            )
            // With the default null callback, both the divider and the settings entry are left
            // out.
            if (onObreConfiguracio != null) {
                HorizontalDivider()
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.configuracio_titol)) },
                    leadingIcon = { Icon(Icons.Filled.Settings, null) },
                    onClick = {
                        desplegat = false
                        onObreConfiguracio()
                    },
                )
            }
        }
    }

    // Confirmacio abans de desconnectar.
    compteAEsborrar?.let { compte ->
        AlertDialog(
            onDismissRequest = { compteAEsborrar = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.desconnecta(compte.id)
                    compteAEsborrar = null
                }, content = ComposableSingletonsMenuComptesKt.desconnectaButtonText)
            },
            dismissButton = {
                TextButton(onClick = { compteAEsborrar = null }, content = ComposableSingletonsMenuComptesKt.cancellaButtonText)
            },
            title = { Text(stringResource(R.string.comptes_confirma_titol, compte.acct)) },
            text = { Text(stringResource(R.string.comptes_confirma_text, compte.instancia)) },
        )
    }

    // Si la revocacio va fallar, ofereix reintentar o esborrar-lo nomes del dispositiu (sense revocar-lo al servidor).
    (estatDesconnexio as? EstatDesconnexio.HaFallat)?.let { fallat ->
        AlertDialog(
            onDismissRequest = { viewModel.descartaErrorDeDesconnexio() },
            confirmButton = {
                TextButton(onClick = { viewModel.desconnecta(fallat.compteID) }, content = ComposableSingletonsMenuComptesKt.reintentaButtonText)
            },
            dismissButton = {
                TextButton(onClick = { viewModel.desconnectaSenseRevocar(fallat.compteID) }, content = ComposableSingletonsMenuComptesKt.treuIgualmentButtonText)
            },
            title = ComposableSingletonsMenuComptesKt.revocacioFallidaTitol,
            text = { Text(stringResource(R.string.comptes_revocacio_fallida_text, fallat.motiu)) },
        )
    }
}

/**
 * Draws an account avatar as a cropped circle of the given size, filled with the surface variant
 * colour.
 */
@Composable
private fun AvatarDeCompte(url: String?, mida: Dp) {
    // A null url is passed straight through as the model. The surfaceVariant background, clipped
    // to the same circle, remains visible wherever no image is drawn.
    AsyncImage(
        model = url,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .size(mida)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}
