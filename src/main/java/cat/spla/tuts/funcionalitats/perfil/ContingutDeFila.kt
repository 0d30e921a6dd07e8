/*
 * Draws one account row of a lazy list as a Surface whose corners depend on its position, so
 * adjacent rows look like one rounded group. For the account at the given index it reads its
 * relation and busy flag from the shown state, wraps the open-profile callback to pass the account
 * id, and hands all of it to FilaDeCompte. Every row but the last gets a thin inset divider below
 * it.
 */
package cat.spla.tuts.funcionalitats.perfil

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class ContingutDeFila(
    private val items: List<CompteRemot>,
    private val estat: EstatLlistaComptes.Mostrant,
    private val onObrePerfil: (String) -> Unit,
    private val onMenciona: (CompteRemot) -> Unit,
    private val onAlternaSeguiment: (CompteRemot) -> Unit,
    private val onAlternaSilenci: (CompteRemot) -> Unit,
    private val onAlternaBloqueig: (CompteRemot) -> Unit,
    private val onAlternaNotificacions: (CompteRemot) -> Unit,
    private val onAlternaImpulsos: (CompteRemot) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val compte = items[index]
        // Last position is measured against estat.comptes, and it drives both the bottom rounding
        // and the missing divider.
        val esUltim = index == estat.comptes.lastIndex
        // Only the outer corners of the group are rounded.
        val forma = when {
            // With three accounts, index 0 gets top corners, 1 stays rectangular and 2 gets bottom
            // corners; a single account is checked first because it is both first and last.
            estat.comptes.size == 1 -> RoundedCornerShape(20.dp)
            index == 0 -> RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            esUltim -> RoundedCornerShape(bottomStart = 20.dp, bottomEnd = 20.dp)
            else -> RectangleShape
        }

        Surface(
            modifier = Modifier
                .padding(horizontal = 16.dp),
            shape = forma,
            color = MaterialTheme.colorScheme.surfaceContainer,
        ) {
            Column {
                val relacio = estat.relacions[compte.id]
                val ocupat = compte.id in estat.ocupats
                // Keyed on both the callback and the account, so the lambda that binds the id is
                // recreated only when either changes.
                val accioObrePerfil = remember(onObrePerfil, compte) {
                    { onObrePerfil(compte.id) }
                }

                FilaDeCompte(
                    remot = compte,
                    relacio = relacio,
                    ocupat = ocupat,
                    onObre = accioObrePerfil,
                    onMenciona = onMenciona,
                    onAlternaSeguiment = onAlternaSeguiment,
                    onAlternaSilenci = onAlternaSilenci,
                    onAlternaBloqueig = onAlternaBloqueig,
                    onAlternaNotificacions = onAlternaNotificacions,
                    onAlternaImpulsos = onAlternaImpulsos,
                )

                // No divider under the last row, so nothing sits on the rounded bottom edge.
                if (!esUltim) {
                    HorizontalDivider(
                        modifier = Modifier.padding(start = SAGNAT_DE_LA_LINIA),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                }
            }
        }
    }
}
