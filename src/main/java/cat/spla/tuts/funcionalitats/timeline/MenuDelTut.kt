/*
 * Draws the overflow button of one post and its dropdown of actions, and shows the dialogs those
 * actions lead to. Each option closes the menu first. It then either calls the per-account actions
 * view model or hands off to the caller's callbacks for the composer, account lists and edit
 * history. The view model publishes one shared state, and the report, delete-confirmation,
 * translation and error dialogs below the menu each appear only when that state names this post's
 * id. A post whose id is in the busy set shows a spinner instead of the menu icon.
 */
package cat.spla.tuts.funcionalitats.timeline

import android.content.ClipData
import android.content.Intent
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.FormatQuote
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.ui.res.stringResource
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.interficie.CampDeText
import cat.spla.tuts.interficie.MenuDesplegable
import cat.spla.tuts.interficie.format.contingutAmbEnllacos
import cat.spla.tuts.interficie.navegacio.recordaObridorDEnllacos
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Mencio
import cat.spla.tuts.sistema.xarxa.models.Status
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch

/**
 * El menú de desbordament d'un tut a la línia de temps.
 */
@Composable
fun MenuDelTut(
    compte: Compte,
    status: Status,
    onObreComptes: ((FontDeComptes) -> Unit)? = null,
    /** Obre el compositor des del menú, per editar o citar. */
    onObreCompositor: ((Compositor) -> Unit)? = null,
    /** Obre l’historial d’edicions d’un tut. */
    onObreHistoric: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The key holds only the account id, so every menu for the same account under one
    // ViewModelStoreOwner gets the same instance. The factory lambda runs only when no instance
    // exists yet for that key. This shared instance is why each dialog further down filters the
    // state by this post's id.
    val vmAccions = hiltViewModel<ViewModelAccionsDeTut, ViewModelAccionsDeTut.Fabrica>(
        key = "acciotut:${compte.id}",
    ) { it.crea(compte) }
    // The state is read through estat.value at each use, so composition re-reads the latest value
    // each time the flow emits.
    val estat = vmAccions.estat.collectAsStateWithLifecycle()

    // The view model actions receive the whole status, while ids, flags and the author are taken
    // from its content.
    val tut = status.contingut
    // La identitat es compara per l’id del compte.
    val esMeu = tut.account.id == compte.accountId
    // While an action on this post is pending, the button is disabled and shows progress, so the
    // menu cannot be reopened and the same action cannot be fired twice.
    val enCua = tut.id in estat.value.ocupats

    // Local open flag. Every option sets it to false before acting, so the menu closes even when
    // the action then opens another screen or a dialog.
    var obert by remember { mutableStateOf(false) }
    val obreEnllac = recordaObridorDEnllacos()
    val portapapers = LocalClipboard.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    Box(modifier, contentAlignment = Alignment.TopStart) {
        // When enCua is true the click does nothing, and obert stays as it was.
        IconButton(onClick = { obert = true }, enabled = !enCua) {
            if (enCua) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Icon(
                    Icons.Outlined.Menu,
                    stringResource(R.string.tut_menu),
                    Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        MenuDesplegable(expanded = obert, onDismissRequest = { obert = false }) {
            // A blank URL counts as missing, so the open, copy and share group, and its divider,
            // are left out entirely.
            val url = tut.url?.takeIf { it.isNotBlank() }

            // Accions del propi autor: fixar, editar i esborrar.
            if (esMeu) {
                // Els impulsos no es fixen.
                if (status.reblog == null) {
                    // The label follows the current pinned flag: a pinned post offers unpin and an
                    // unpinned one offers pin. The view model decides the actual toggle.
                    OpcioDelMenu(
                        if (tut.pinned) R.string.tut_desfixa else R.string.tut_fixa,
                        Icons.Outlined.PushPin,
                    ) {
                        obert = false
                        vmAccions.alternaFixat(status)
                    }
                }
                // Edit is shown disabled rather than hidden when no composer callback was given,
                // because OpcioDelMenu only enables items that are both active and clickable.
                OpcioDelMenu(
                    R.string.tut_edita,
                    Icons.Outlined.Edit,
                    actiu = onObreCompositor != null,
                ) {
                    obert = false
                    onObreCompositor?.invoke(Compositor.Edicio(tut))
                }
                // Deleting does not happen here. The view model is only asked to mark this post as
                // awaiting confirmation, which makes the AlertDialog further down appear; that
                // dialog calls esborra.
                OpcioDelMenu(
                    R.string.tut_esborra,
                    Icons.Outlined.Delete,
                    destructiva = true,
                ) {
                    obert = false
                    vmAccions.demanaConfirmacioEsborrat(status)
                }
                HorizontalDivider()
            }

            // Qui l'ha afavorit o impulsat.
            OpcioDelMenu(
                R.string.tut_veure_favorits,
                Icons.Outlined.Star,
                actiu = onObreComptes != null,
            ) {
                obert = false
                // The callback receives a source that names only the post id. Loading the list of
                // accounts is left to whoever handles FontDeComptes.
                onObreComptes?.invoke(FontDeComptes.Favorits(tut.id))
            }
            OpcioDelMenu(
                R.string.tut_veure_impulsos,
                Icons.Outlined.Repeat,
                actiu = onObreComptes != null,
            ) {
                obert = false
                onObreComptes?.invoke(FontDeComptes.Impulsos(tut.id))
            }

            HorizontalDivider()

            // Both the label and the icon follow tut.bookmarked, so a bookmarked post shows the
            // filled icon with the remove text.
            OpcioDelMenu(
                if (tut.bookmarked) R.string.tut_treu_marcador else R.string.tut_marcador,
                if (tut.bookmarked) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
            ) {
                obert = false
                vmAccions.alternaMarcador(status)
            }

            // Només es pot citar si el tut ho permet.
            OpcioDelMenu(
                R.string.tut_cita,
                Icons.Outlined.FormatQuote,
                actiu = onObreCompositor != null && tut.esPotCitar,
            ) {
                obert = false
                onObreCompositor?.invoke(Compositor.Cita(tut))
            }

            HorizontalDivider()

            if (url != null) {
                OpcioDelMenu(R.string.tut_obre_navegador, Icons.Outlined.Language) {
                    obert = false
                    // The link is handed to the remembered link opener rather than being launched
                    // with an Intent here.
                    obreEnllac(url)
                }
                OpcioDelMenu(R.string.tut_copia_enllac, Icons.Outlined.Link) {
                    obert = false
                    // setClipEntry is a suspending call, so it runs in the remembered composition
                    // scope. The clip label "url" is only metadata; the copied text is the post
                    // URL.
                    scope.launch { portapapers.setClipEntry(ClipEntry(ClipData.newPlainText("url", url))) }
                }
                OpcioDelMenu(R.string.tut_comparteix, Icons.Outlined.Share) {
                    obert = false
                    // A plain-text ACTION_SEND wrapped in a system chooser. runCatching discards
                    // any exception from startActivity, for example when no activity can handle
                    // the intent, so the menu just closes without feedback.
                    Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, url)
                    }.also { runCatching { context.startActivity(Intent.createChooser(it, null)) } }
                }
                HorizontalDivider()
            }

            // Translate appears only when the view model says it is possible. It stays disabled
            // while any translation is in progress, whichever post that translation belongs to.
            if (estat.value.potTraduir) {
                OpcioDelMenu(
                    R.string.tut_tradueix,
                    Icons.Outlined.Translate,
                    actiu = estat.value.traduint == null,
                ) {
                    obert = false
                    vmAccions.tradueix(status)
                }
            }

            // L'historial només existeix en tuts editats.
            if (tut.editatA != null) {
                // The callback receives only the post id; fetching the edits is up to the caller.
                OpcioDelMenu(
                    R.string.tut_historic,
                    Icons.Outlined.History,
                    actiu = onObreHistoric != null,
                ) {
                    obert = false
                    onObreHistoric?.invoke(tut.id)
                }
            }

            // Reporting is offered only on other people's posts, which mirrors the owner-only
            // block at the top.
            if (!esMeu) {
                HorizontalDivider()
                OpcioDelMenu(R.string.tut_denuncia, Icons.Outlined.Flag, destructiva = true) {
                    obert = false
                    vmAccions.demanaDenuncia(status)
                }
            }
        }
    }

    // Només la denúncia en curs d'aquest tut.
    estat.value.denuncia
        ?.takeIf { it.tut.contingut.id == tut.id }
        ?.let {
            // The dialog edits a copy of the report in progress through onCanvia. Sending and
            // closing go straight to the view model, which owns the report state.
            DialegDeDenuncia(
                curs = it,
                onCanvia = vmAccions::canviaDenuncia,
                onEnvia = vmAccions::enviaDenuncia,
                onTanca = vmAccions::cancellaDenuncia,
            )
        }

    // The confirmation shows only when the pending-delete id matches this post. Cancel and outside
    // taps both clear it through cancellaEsborrat.
    if (estat.value.confirmantEsborrat == tut.id) {
        AlertDialog(
            onDismissRequest = vmAccions::cancellaEsborrat,
            confirmButton = {
                TextButton(onClick = { vmAccions.esborra(status) }) { Text(stringResource(R.string.comu_esborra)) }
            },
            dismissButton = {
                TextButton(onClick = vmAccions::cancellaEsborrat) { Text(stringResource(R.string.comu_cancella)) }
            },
            title = { Text(stringResource(R.string.tut_esborra_confirma_titol)) },
            text = { Text(stringResource(R.string.tut_esborra_confirma_text)) },
        )
    }

    // La traducció d'aquest tut, si n'hi ha.
    estat.value.traduccio
        ?.takeIf { it.idTut == tut.id }
        ?.let { resposta ->
            val contingut = resposta.traduccio.content
            // The translated content is rendered with links but with an empty mention list and a
            // no-op mention handler. Links open through the same opener as the menu.
            AlertDialog(
                onDismissRequest = vmAccions::tancaTraduccio,
                confirmButton = {
                    TextButton(onClick = vmAccions::tancaTraduccio) {
                        Text(stringResource(R.string.comu_d_acord))
                    }
                },
                title = { Text(stringResource(R.string.tut_tradueix_titol)) },
                text = {
                    Text(
                        text = contingutAmbEnllacos(contingut, emptyList<Mencio>(), {}, obreEnllac),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
            )
        }

    /* Només l'error d'aquest tut. */
    if (estat.value.errorDe == tut.id && (estat.value.error != null || estat.value.limitSuperat != null)) {
        // The error dialog needs both the matching post id and either an error message or a
        // rate-limit time. If both are present, the limit message wins.
        AlertDialog(
            onDismissRequest = vmAccions::descartaError,
            confirmButton = {
                TextButton(onClick = vmAccions::descartaError) {
                    Text(stringResource(R.string.comu_cancella))
                }
            },
            title = { Text(stringResource(R.string.comu_error_titol)) },
            text = {
                Text(
                    estat.value.limitSuperat?.let {
                        // The limit instant is formatted as a short local time and inserted into
                        // the message. An error of null falls back to an empty string only when no
                        // limit is set.
                        stringResource(R.string.perfil_limit_superat, horaDe(it))
                    } ?: estat.value.error.orEmpty(),
                )
            },
        )
    }
}

/**
 * A menu row that is enabled only when it is active and has a click handler. Error colouring
 * applies only when the row is both active and destructive, so a disabled destructive row falls
 * back to the ordinary colours.
 */
@Composable
private fun OpcioDelMenu(
    @StringRes recurs: Int,
    icona: ImageVector,
    actiu: Boolean = true,
    destructiva: Boolean = false,
    onClick: (() -> Unit)? = null,
) = DropdownMenuItem(
    text = {
        Text(
            stringResource(recurs),
            color = if (actiu && destructiva) MaterialTheme.colorScheme.error else Color.Unspecified,
        )
    },
    onClick = { onClick?.invoke() },
    leadingIcon = {
        Icon(
            icona,
            null,
            tint = if (actiu && destructiva) {
                // Destructive and active: the icon takes the error colour to match the label.
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    },
    enabled = actiu && onClick != null,
)

// Hora local curta, per dir quan s'acaba el límit.
private fun horaDe(instant: Instant): String =
    DateTimeFormatter
        .ofLocalizedTime(FormatStyle.SHORT)
        .withZone(ZoneId.systemDefault())
        .format(instant)

/**
 * Diàleg per denunciar un tut.
 */
@Composable
private fun DialegDeDenuncia(
    curs: DenunciaEnCurs,
    onCanvia: (DenunciaEnCurs) -> Unit,
    onEnvia: () -> Unit,
    onTanca: () -> Unit,
) {
    // The author of the reported post. Its acct is used both in the title and to derive the remote
    // server name further down.
    val compte = curs.tut.contingut.account
    // Send stays disabled until the report says it can be sent. Cancel and outside taps both call
    // onTanca.
    AlertDialog(
        onDismissRequest = onTanca,
        confirmButton = {
            TextButton(onClick = onEnvia, enabled = curs.esPotEnviar) {
                Text(stringResource(R.string.tut_denuncia_envia))
            }
        },
        dismissButton = {
            TextButton(onClick = onTanca) {
                Text(stringResource(R.string.comu_cancella))
            }
        },
        title = { Text(stringResource(R.string.tut_denuncia_titol, compte.acct)) },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    stringResource(R.string.tut_denuncia_ajuda),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                Text(
                    stringResource(R.string.tut_denuncia_motiu),
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(top = 12.dp),
                )
                // Reasons are listed in the enum's declaration order, one radio row per reason.
                // NORMES is skipped when the server supplied no rules.
                MotiuDeDenuncia.entries.forEach { motiu ->
                    /* Sense normes del servidor, l'opció de normes no es mostra. */
                    if (motiu == MotiuDeDenuncia.NORMES && curs.normesDelServidor.isEmpty()) return@forEach
                    // The click lambda is remembered per reason and current report. Choosing a
                    // reason sends a copy with only the reason changed, and the radio redraws from
                    // the state that comes back.
                    val seleccio = remember(onCanvia, curs, motiu) { { onCanvia(curs.copy(motiu = motiu)) } }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = seleccio),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = curs.motiu == motiu, onClick = seleccio)
                        Text(stringResource(textDeMotiu(motiu)), style = MaterialTheme.typography.bodyMedium)
                    }
                }

                // The rule checklist appears only while the selected reason is NORMES.
                if (curs.motiu == MotiuDeDenuncia.NORMES) {
                    Text(
                        stringResource(R.string.tut_denuncia_tria_normes),
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(top = 12.dp),
                    )
                    curs.normesDelServidor.forEach { norma ->
                        val triada = norma.id in curs.normes
                        // Toggles this rule's id in the chosen set. For example, with chosen ids
                        // {1, 3}, tapping rule 3 sends {1} and tapping rule 2 sends {1, 2, 3}.
                        val canvia = remember(onCanvia, curs, triada, norma) {
                            {
                                onCanvia(
                                    curs.copy(
                                        normes = if (triada) curs.normes - norma.id
                                        else curs.normes + norma.id,
                                    ),
                                )
                            }
                        }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .clickable(onClick = canvia),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The checkbox has no handler of its own, so the whole clickable row
                            // is the single tap target and clicks are never handled twice.
                            Checkbox(checked = triada, onCheckedChange = null)
                            Text(
                                norma.text,
                                modifier = Modifier.padding(start = 8.dp),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }

                // The comment is cut to its first 1000 characters on every change, so pasting 1200
                // characters keeps only the first 1000.
                CampDeText(
                    valor = curs.comentari,
                    onCanvia = { onCanvia(curs.copy(comentari = it.take(1000))) },
                    text = stringResource(R.string.tut_denuncia_comentari),
                    minLinies = 3,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                )

                // Només té sentit ofert quan el compte és d'un altre servidor.
                if (curs.esRemot) {
                    val servidor = compte.acct.substringAfter('@')
                    // Each tap sends a copy with the forward flag flipped.
                    val clic = remember(onCanvia, curs) { { onCanvia(curs.copy(reenvia = !curs.reenvia)) } }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = clic),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The row's click does the toggling here too, so the checkbox itself only
                        // displays the state.
                        Checkbox(checked = curs.reenvia, onCheckedChange = null)
                        Column(Modifier.padding(start = 8.dp)) {
                            Text(
                                stringResource(R.string.tut_denuncia_reenvia, servidor),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(
                                stringResource(R.string.tut_denuncia_reenvia_ajuda),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        },
    )
}

/**
 * Maps each report reason to its label. Because the when is exhaustive over the enum, adding a
 * reason will not compile until it gets a string here.
 */
private fun textDeMotiu(motiu: MotiuDeDenuncia): Int = when (motiu) {
    MotiuDeDenuncia.SPAM -> R.string.tut_denuncia_spam
    MotiuDeDenuncia.NORMES -> R.string.tut_denuncia_normes
    MotiuDeDenuncia.LEGAL -> R.string.tut_denuncia_legal
    MotiuDeDenuncia.ALTRE -> R.string.tut_denuncia_altre
}
