/*
 * Shows a paged list of remote accounts for one FontDeComptes and lets the user open a profile,
 * mention, follow, mute, block, share, or toggle notifications and boosts for each.
 * PantallaLlistaComptes gets a ViewModelLlistaComptes for the signed-in account and the source on
 * screen, collects its EstatLlistaComptes, and shows a spinner, an error with retry, or the list.
 * Llista renders the Mostrant state in a LazyColumn and asks the model for the next page near the
 * end. FilaDeCompte draws one row and MenuDelCompte its action menu, and every action goes back to
 * the model as a callback. Muted and blocked accounts share one screen, switched by a tab row that
 * only changes the locally held source. Choosing mention lays a full-screen PantallaPublicar over
 * the scaffold until it is closed or Back is pressed.
 */
package cat.spla.tuts.funcionalitats.perfil

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.outlined.AlternateEmail
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PersonRemove
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cat.spla.tuts.R
import cat.spla.tuts.funcionalitats.publicar.Compositor
import cat.spla.tuts.funcionalitats.publicar.PantallaPublicar
import cat.spla.tuts.interficie.ALCADA_BARRA_FLOTANT
import cat.spla.tuts.interficie.FranjaDeBarraDEstat
import cat.spla.tuts.interficie.MenuDesplegable
import cat.spla.tuts.interficie.colorDeBarraFlotant
import cat.spla.tuts.interficie.efectes.fonsDifuminat
import cat.spla.tuts.interficie.efectes.gravaAlFons
import cat.spla.tuts.interficie.efectes.recordaCapaDeFons
import cat.spla.tuts.interficie.navegacio.recordaObridorDEnllacos
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import cat.spla.tuts.sistema.xarxa.models.Relacio
import coil3.compose.AsyncImage

/**
 * How many rows from the end of the loaded list the last visible row may be before the next page
 * is requested; with 40 accounts loaded, reaching index 35 triggers it.
 */
private const val MARGE_DE_CARREGA = 5

/**
 * Pantalla amb la llista de comptes d'una [FontDeComptes]. Silenciats i bloquejats
 * comparteixen pantalla i s'alternen amb pestanyes. Fa servir [ViewModelLlistaComptes].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaLlistaComptes(
	compte: Compte,
	font: FontDeComptes,
	onEnrere: () -> Unit,
	onObrePerfil: (idCompte: String) -> Unit,
	modifier: Modifier = Modifier,
) {
	// La font mostrada; amb restriccions, el selector de pestanyes la canvia.
	var fontMostrada by remember(font) { mutableStateOf(font) }
	// Derived from font, not fontMostrada. Switching tabs therefore keeps the tab row visible, even
	// though fontMostrada then names the other restriction.
	val esDeRestriccions = font is FontDeComptes.Silenciats || font is FontDeComptes.Bloquejats
	// The key holds the account id and the shown source, so each tab and each signed-in account
	// gets its own model. Switching back to a tab returns the instance already stored under that
	// key, with its loaded state, instead of reloading.
	val viewModel = hiltViewModel<ViewModelLlistaComptes, ViewModelLlistaComptes.Fabrica>(
		key = "llista:${compte.id}:$fontMostrada",
	) { it.crea(compte, fontMostrada) }
	// A delegated property like this can't be smart-cast, which is why the when below binds it to
	// a local val first.
	val estat by viewModel.estat.collectAsStateWithLifecycle()
	// Compte al qual es menciona (null: el compositor no es mostra).
	var compteAMencionar by remember { mutableStateOf<CompteRemot?>(null) }
	// Enabled only while the composer is open, so Back closes the composer and otherwise falls
	// through to normal back navigation.
	BackHandler(enabled = compteAMencionar != null) { compteAMencionar = null }
	// The same layer goes to gravaAlFons on the content and to fonsDifuminat on both floating
	// bars, so they must share this one instance.
	val capaDeFons = recordaCapaDeFons()

	// The content box is not padded by the scaffold's insets; it fills the screen and runs under
	// the floating bars, and the list compensates with its own top content padding.
	Scaffold(
		modifier = modifier.fillMaxSize(),
		topBar = {
			Column(
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start,
			) {
				// WindowInsets(0) on the app bar below stops it adding its own status-bar inset,
				// so this strip is what keeps the floating bar clear of the status bar.
				FranjaDeBarraDEstat()
				Box(
					modifier = Modifier
						.padding(horizontal = 16.dp, vertical = 8.dp)
						.fillMaxWidth()
						.clip(RoundedCornerShape(50))
						.fonsDifuminat(capaDeFons)
						.background(colorDeBarraFlotant())
						.border(
							BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant),
							RoundedCornerShape(50),
						),
				) {
					// The title follows fontMostrada, so it changes with the selected restriction
					// tab.
					CenterAlignedTopAppBar(
						title = { Text(titolDe(fontMostrada)) },
						navigationIcon = {
							IconButton(onClick = onEnrere) {
								Icon(
									imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
									contentDescription = stringResource(R.string.enrere),
								)
							}
						},
						actions = {},
						expandedHeight = ALCADA_BARRA_FLOTANT,
						windowInsets = WindowInsets(0),
						colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
							containerColor = Color.Transparent,
						),
					)
				}
				// Checked against the original font, not fontMostrada, so the tab row stays after
				// switching tabs.
				if (esDeRestriccions) {
					Box(
						modifier = Modifier
							.padding(horizontal = 16.dp)
							.fillMaxWidth()
							.clip(RoundedCornerShape(24.dp))
							.fonsDifuminat(capaDeFons)
							.background(colorDeBarraFlotant()),
					) {
						// Choosing a tab only sets fontMostrada, which changes the model key above
						// and swaps the whole list.
						SelectorDeRestriccions(
							actual = fontMostrada,
							onTria = { nova -> fontMostrada = nova },
						)
					}
				}
			}
		},
	) { encoixinat ->
		Box(
			modifier = Modifier
				.fillMaxSize()
				.gravaAlFons(capaDeFons),
			contentAlignment = Alignment.TopStart,
		) {
			when (val e = estat) {
				// Only the first load shows this full-screen spinner; later pages use the footer
				// spinner inside Llista.
				EstatLlistaComptes.Carregant -> CircularProgressIndicator(
					modifier = Modifier.align(Alignment.Center),
				)

				is EstatLlistaComptes.Error -> Column(
					modifier = Modifier
						.align(Alignment.Center)
						.padding(24.dp),
					verticalArrangement = Arrangement.spacedBy(12.dp),
					horizontalAlignment = Alignment.CenterHorizontally,
				) {
					Text(
						text = e.missatge,
						style = MaterialTheme.typography.bodyMedium,
						textAlign = TextAlign.Center,
					)
					// Retry calls carrega on the same model, which owns the request and the state
					// transitions.
					Button(onClick = viewModel::carrega) {
						Text(stringResource(R.string.tornar_a_intentar))
					}
				}

				is EstatLlistaComptes.Mostrant -> Llista(
					mostrant = e,
					comptes = fontMostrada,
					onCarregaMes = viewModel::carregaMes,
					onObrePerfil = onObrePerfil,
					onMenciona = { compteAMencionar = it },
					onAlternaSeguiment = viewModel::alternaSeguiment,
					onAlternaSilenci = viewModel::alternaSilenci,
					onAlternaBloqueig = viewModel::alternaBloqueig,
					onAlternaNotificacions = viewModel::alternaNotificacions,
					onAlternaImpulsos = viewModel::alternaImpulsos,
					farcitSuperior = encoixinat.calculateTopPadding(),
				)
			}
		}
	}
	// Drawn after the Scaffold, so it covers the whole screen, including the top bars.
	compteAMencionar?.let { mencionat ->
		// Compositor a pantalla plena amb la menció ja escrita.
		Surface(modifier = Modifier.fillMaxSize()) {
			// The trailing space after the handle lets the user keep typing without first adding a
			// separator.
			PantallaPublicar(
				compte = compte,
				onTanca = { compteAMencionar = null },
				compositor = Compositor.Mencio("@${mencionat.acct} "),
			)
		}
	}
}

/**
 * Shows the loaded accounts and drives paging: it watches scroll position, asks for more near the
 * end, and overlays a transient error banner without discarding the list.
 */
@Composable
private fun Llista(
	mostrant: EstatLlistaComptes.Mostrant,
	comptes: FontDeComptes,
	onCarregaMes: () -> Unit,
	onObrePerfil: (idCompte: String) -> Unit,
	onMenciona: (CompteRemot) -> Unit,
	onAlternaSeguiment: (CompteRemot) -> Unit,
	onAlternaSilenci: (CompteRemot) -> Unit,
	onAlternaBloqueig: (CompteRemot) -> Unit,
	onAlternaNotificacions: (CompteRemot) -> Unit,
	onAlternaImpulsos: (CompteRemot) -> Unit,
	farcitSuperior: Dp,
) {
	// This state lives only as long as Llista stays composed; leaving the Mostrant branch resets
	// the scroll position.
	val graella = rememberLazyListState()
	// The derived state captures this count, so it must be recreated whenever the count changes.
	val total = mostrant.comptes.size
	// Es demana la pàgina següent quan l'última fila visible és a prop del final.
	val calCarregarMes by remember(total) {
		// The last visible index is compared with total minus five. With 40 accounts, index 35
		// gives 35 >= 35. With no visible rows the index falls back to 0, so with fewer than five
		// accounts, or none, the condition holds before any scroll.
		derivedStateOf {
			(graella.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= total - MARGE_DE_CARREGA
		}
	}
	// Keyed on total as well as the flag, so it fires again after a page is appended while the
	// user is still near the end. If carregaMes leaves the count unchanged and the flag stays
	// true, no further request is made until one of the keys changes.
	LaunchedEffect(calCarregarMes, total) {
		if (calCarregarMes) onCarregaMes()
	}
	// The empty message depends on the shown source, so muted and blocked lists each have their
	// own text.
	if (mostrant.comptes.isEmpty()) {
		Box(
			modifier = Modifier.fillMaxSize(),
			contentAlignment = Alignment.Center,
		) {
			Text(
				text = stringResource(buidaDe(comptes)),
				modifier = Modifier.padding(24.dp),
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				textAlign = TextAlign.Center,
				style = MaterialTheme.typography.bodyMedium,
			)
		}
	} else {
		Box(
			modifier = Modifier.fillMaxSize(),
			contentAlignment = Alignment.TopStart,
		) {
			// The top content padding equals the scaffold's top bar height, so the first row
			// starts below the floating bars but scrolls up under them.
			LazyColumn(
				modifier = Modifier.fillMaxSize(),
				state = graella,
				contentPadding = PaddingValues(
					top = farcitSuperior,
					bottom = 16.dp,
				),
			) {
				// Keying by id keeps remembered row state, such as an open menu, attached to the
				// same account when pages are appended. Duplicate ids in the list would break
				// this, because LazyColumn keys must be unique.
				val fila = ContingutDeFila(
					items = mostrant.comptes,
					estat = mostrant,
					onObrePerfil = onObrePerfil,
					onMenciona = onMenciona,
					onAlternaSeguiment = onAlternaSeguiment,
					onAlternaSilenci = onAlternaSilenci,
					onAlternaBloqueig = onAlternaBloqueig,
					onAlternaNotificacions = onAlternaNotificacions,
					onAlternaImpulsos = onAlternaImpulsos,
				)
				// ContingutDeFila is built once per list composition and called with the item
				// scope and index, so every row shares the same callbacks and state snapshot.
				items(
					count = mostrant.comptes.size,
					key = ClauDeFila({ _, compte -> compte.id }, mostrant.comptes),
					contentType = TipusDeFila(mostrant.comptes),
				) { index -> fila(this, index) }
				// The footer spinner is an extra item after the accounts, so its index equals
				// total, which still satisfies the paging condition.
				if (mostrant.carregantMes) {
					item {
						Box(
							modifier = Modifier
								.fillMaxWidth()
								.padding(16.dp),
							contentAlignment = Alignment.Center,
						) {
							CircularProgressIndicator()
						}
					}
				}
			}
			// Drawn on top of the list at the bar's height instead of replacing it, so a failed
			// page load keeps the rows already shown.
			mostrant.errorTransitori?.let { error ->
				Text(
					text = error,
					modifier = Modifier
						.align(Alignment.TopCenter)
						.fillMaxWidth()
						.padding(top = farcitSuperior)
						.background(MaterialTheme.colorScheme.errorContainer)
						.padding(8.dp),
					color = MaterialTheme.colorScheme.onErrorContainer,
					textAlign = TextAlign.Center,
					style = MaterialTheme.typography.labelMedium,
				)
			}
		}
	}
}

/**
 * The outer row has start padding only; the trailing menu button ends the row.
 */
@Composable
internal fun FilaDeCompte(
	remot: CompteRemot,
	relacio: Relacio?,
	ocupat: Boolean,
	onObre: () -> Unit,
	onMenciona: (CompteRemot) -> Unit,
	onAlternaSeguiment: (CompteRemot) -> Unit,
	onAlternaSilenci: (CompteRemot) -> Unit,
	onAlternaBloqueig: (CompteRemot) -> Unit,
	onAlternaNotificacions: (CompteRemot) -> Unit,
	onAlternaImpulsos: (CompteRemot) -> Unit,
) {
	// The outer Row holds two siblings, so the menu button's touch area never opens the profile.
	Row(
		modifier = Modifier
			.fillMaxWidth()
			.padding(start = 16.dp, top = 10.dp, bottom = 10.dp),
		horizontalArrangement = Arrangement.spacedBy(12.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		// L'avatar i el nom obrixen el perfil del compte; el menú queda fora de la zona
		// clicable.
		Row(
			modifier = Modifier
				.weight(1f)
				.clickable(onClick = onObre),
			horizontalArrangement = Arrangement.spacedBy(12.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The surfaceVariant background shows through while the image loads or when it fails.
			// There is no content description because the name beside it already labels the row.
			AsyncImage(
				model = remot.avatar,
				contentDescription = null,
				modifier = Modifier
					.size(48.dp)
					.clip(CircleShape)
					.background(MaterialTheme.colorScheme.surfaceVariant),
				contentScale = ContentScale.Crop,
			)
			Column(modifier = Modifier.weight(1f)) {
				// Display names are cut to one line with a trailing ellipsis so every row keeps
				// the same height.
				Text(
					text = remot.nomAMostrar,
					style = MaterialTheme.typography.titleSmall,
					fontWeight = FontWeight.SemiBold,
					maxLines = 1,
					overflow = TextOverflow.Ellipsis,
				)
				// A middle ellipsis keeps both the start of the handle and the domain end visible
				// when it is too long.
				Text(
					text = "@${remot.acct}",
					style = MaterialTheme.typography.bodySmall,
					color = MaterialTheme.colorScheme.onSurfaceVariant,
					maxLines = 1,
					overflow = TextOverflow.MiddleEllipsis,
				)
			}
		}
		MenuDelCompte(
			remot = remot,
			relacio = relacio,
			ocupat = ocupat,
			onMenciona = onMenciona,
			onAlternaSeguiment = onAlternaSeguiment,
			onAlternaSilenci = onAlternaSilenci,
			onAlternaBloqueig = onAlternaBloqueig,
			onAlternaNotificacions = onAlternaNotificacions,
			onAlternaImpulsos = onAlternaImpulsos,
		)
	}
}

/**
 * El menú d'accions del compte de la fila.
 */
@Composable
private fun MenuDelCompte(
	remot: CompteRemot,
	relacio: Relacio?,
	ocupat: Boolean,
	onMenciona: (CompteRemot) -> Unit,
	onAlternaSeguiment: (CompteRemot) -> Unit,
	onAlternaSilenci: (CompteRemot) -> Unit,
	onAlternaBloqueig: (CompteRemot) -> Unit,
	onAlternaNotificacions: (CompteRemot) -> Unit,
	onAlternaImpulsos: (CompteRemot) -> Unit,
) {
	// Remembered per row; because rows are keyed by account id, an open menu stays with its
	// account when pages are appended.
	var obert by remember { mutableStateOf(false) }
	val context = LocalContext.current
	// Links go through the app's link opener; sharing below uses a system chooser instead.
	val obrirEnllac = recordaObridorDEnllacos()
	Box(contentAlignment = Alignment.TopStart) {
		// While ocupat the button is disabled and shows a small spinner, so a second action can't
		// start before the previous one ends.
		IconButton(
			onClick = { obert = true },
			enabled = !ocupat,
		) {
			if (ocupat) {
				CircularProgressIndicator(
					modifier = Modifier.size(18.dp),
					strokeWidth = 2.dp,
				)
			} else {
				Icon(
					imageVector = Icons.Outlined.Menu,
					contentDescription = stringResource(R.string.llista_opcions, remot.acct),
					modifier = Modifier.size(20.dp),
					tint = MaterialTheme.colorScheme.onSurfaceVariant,
				)
			}
		}
		MenuDesplegable(
			expanded = obert,
			onDismissRequest = { obert = false },
		) {
			// Every item closes the menu before calling its callback. Mention is the only item
			// that needs neither a relation nor a link.
			OpcioDelMenu(
				textRes = R.string.llista_menciona,
				icona = Icons.Outlined.AlternateEmail,
				onClick = {
					obert = false
					onMenciona(remot)
				},
			)
			// Sense relació coneguda no es mostren les accions que en depenen.
			if (relacio != null) {
				// Label and icon describe the action the tap will take, not the current state: a
				// muted account offers unmute with the speaker-on icon.
				OpcioDelMenu(
					textRes = if (relacio.muting) {
						R.string.llista_deixa_de_silenciar
					} else {
						R.string.llista_silencia
					},
					icona = if (relacio.muting) {
						Icons.AutoMirrored.Outlined.VolumeUp
					} else {
						Icons.AutoMirrored.Outlined.VolumeOff
					},
					onClick = {
						obert = false
						onAlternaSilenci(remot)
					},
				)
				// Red styling is used only when the tap would block; unblocking is shown in the
				// normal colour.
				OpcioDelMenu(
					textRes = if (relacio.blocking) {
						R.string.llista_desbloqueja
					} else {
						R.string.llista_bloqueja
					},
					icona = if (relacio.blocking) {
						Icons.Outlined.LockOpen
					} else {
						Icons.Outlined.Block
					},
					destructiva = !relacio.blocking,
					onClick = {
						obert = false
						onAlternaBloqueig(remot)
					},
				)
				// Notificacions i impulsos només es mostren si se segueix el compte.
				if (relacio.following) {
					// Notifications and boosts offer the opposite of the current flag, just like
					// mute.
					OpcioDelMenu(
						textRes = if (relacio.notifying) {
							R.string.llista_notificacions_desactiva
						} else {
							R.string.llista_notificacions_activa
						},
						icona = if (relacio.notifying) {
							Icons.Outlined.NotificationsOff
						} else {
							Icons.Outlined.NotificationsActive
						},
						onClick = {
							obert = false
							onAlternaNotificacions(remot)
						},
					)
					// Both boost labels share one icon; only the text shows the direction.
					OpcioDelMenu(
						textRes = if (relacio.mostraImpulsos) {
							R.string.llista_impulsos_desactiva
						} else {
							R.string.llista_impulsos_activa
						},
						icona = Icons.Outlined.Repeat,
						onClick = {
							obert = false
							onAlternaImpulsos(remot)
						},
					)
				}
			}
			// Obrir i compartir l'enllaç només si el compte en té un que no és buit.
			remot.url?.takeUnless { it.isBlank() }?.let { enllac ->
				OpcioDelMenu(
					textRes = R.string.llista_obre_enllac,
					icona = Icons.Outlined.Language,
					onClick = {
						obert = false
						obrirEnllac(enllac)
					},
				)
				// ACTION_SEND with text/plain passes the profile URL as plain text, and the
				// chooser lets the user pick the target app.
				OpcioDelMenu(
					textRes = R.string.llista_comparteix,
					icona = Icons.Outlined.Share,
					onClick = {
						obert = false
						val compartir = Intent(Intent.ACTION_SEND).apply {
							// The extra holds only the URL, with no title or subject.
							type = "text/plain"
							putExtra(Intent.EXTRA_TEXT, enllac)
						}
						context.startActivity(Intent.createChooser(compartir, null))
					},
				)
			}
			// El seguiment va a part, darrere una divisòria.
			if (relacio != null) {
				// Follow is kept apart from the other actions by a divider and only appears when
				// the relation is known.
				HorizontalDivider()
				// Amb un compte suspès només es pot desfer un seguiment o una sol·licitud.
				OpcioDelMenu(
					textRes = when {
						// A pending request takes priority: requested true with following false
						// gives withdraw request. The item is disabled only when the account is
						// suspended and neither following nor requested, so a suspended account
						// can still be unfollowed or have its request withdrawn.
						relacio.requested -> R.string.llista_retira_sollicitud
						relacio.following -> R.string.perfil_deixa_de_seguir
						else -> R.string.perfil_segueix
					},
					icona = if (relacio.following || relacio.requested) {
						Icons.Outlined.PersonRemove
					} else {
						Icons.Outlined.PersonAdd
					},
					actiu = remot.suspended.not() || relacio.following || relacio.requested,
					onClick = {
						obert = false
						onAlternaSeguiment(remot)
					},
				)
			}
		}
	}
}

/**
 * One menu entry whose text and icon share one colour; icons carry no content description because
 * the text already labels the item.
 */
@Composable
private fun OpcioDelMenu(
	textRes: Int,
	icona: ImageVector,
	actiu: Boolean = true,
	destructiva: Boolean = false,
	onClick: () -> Unit,
) {
	// The error colour marks destructive entries, which here is only the block option.
	val color = if (destructiva) {
		MaterialTheme.colorScheme.error
	} else {
		MaterialTheme.colorScheme.onSurface
	}
	DropdownMenuItem(
		text = { Text(stringResource(textRes), color = color) },
		onClick = onClick,
		leadingIcon = {
			Icon(
				imageVector = icona,
				contentDescription = null,
				tint = color,
			)
		},
		enabled = actiu,
	)
}

/**
 * Equals the row's 16 dp start padding plus the 48 dp avatar plus the 12 dp gap, so anything
 * indented by it lines up with the name column.
 */
internal val SAGNAT_DE_LA_LINIA = 76.dp

/**
 * Composable only because stringResource needs composition. The when has no else, so a new
 * FontDeComptes case won't compile until it gets a title here.
 */
@Composable
private fun titolDe(comptes: FontDeComptes): String = stringResource(
	when (comptes) {
		is FontDeComptes.Seguint -> R.string.llista_seguint
		is FontDeComptes.Seguidors -> R.string.llista_seguidors
		is FontDeComptes.Favorits -> R.string.tut_veure_favorits
		is FontDeComptes.Impulsos -> R.string.tut_veure_impulsos
		is FontDeComptes.Silenciats -> R.string.mes_silenciats
		is FontDeComptes.Bloquejats -> R.string.mes_bloquejats
	},
)

/**
 * Returns a resource id rather than text, so it can be called outside composition; like titolDe it
 * must cover every source.
 */
private fun buidaDe(font: FontDeComptes): Int = when (font) {
	is FontDeComptes.Seguint -> R.string.llista_seguint_buida
	is FontDeComptes.Seguidors -> R.string.llista_seguidors_buida
	is FontDeComptes.Favorits -> R.string.tut_favorits_buit
	is FontDeComptes.Impulsos -> R.string.tut_impulsos_buit
	is FontDeComptes.Silenciats -> R.string.llista_silenciats_buida
	is FontDeComptes.Bloquejats -> R.string.llista_bloquejats_buida
}

/** Pestanyes per triar entre silenciats i bloquejats. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SelectorDeRestriccions(
	actual: FontDeComptes,
	onTria: (FontDeComptes) -> Unit,
	modifier: Modifier = Modifier,
) {
	// The tab order here sets the selected index: Silenciats is tab 0, Bloquejats tab 1.
	val restriccions = listOf<FontDeComptes>(
		FontDeComptes.Silenciats,
		FontDeComptes.Bloquejats,
	)
	// indexOf returns -1 for a source not in the list, and coerceAtLeast turns that into 0,
	// selecting the first tab.
	SecondaryTabRow(
		selectedTabIndex = restriccions
			.indexOf(actual)
			.coerceAtLeast(0),
		modifier = modifier,
		containerColor = Color.Transparent,
	) {
		// Tapping the tab already selected calls onTria with the same value; that assignment does
		// not change the state, so nothing reloads.
		restriccions.forEach { opcio ->
			Tab(
				selected = opcio == actual,
				onClick = { onTria(opcio) },
				text = { Text(titolDe(opcio)) },
			)
		}
	}
}
