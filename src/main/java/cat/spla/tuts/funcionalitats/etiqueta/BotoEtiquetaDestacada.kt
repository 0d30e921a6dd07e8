package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import cat.spla.tuts.R
import cat.spla.tuts.sistema.xarxa.models.EtiquetaDestacada

/**
 * Botó per treure una etiqueta de les destacades.
 *
 * @property viewModel Controlador de la pantalla d'etiquetes.
 * @property etiqueta Etiqueta a la qual fa referència el botó.
 * @property estat Estat de la pantalla d'etiquetes que s'utilitza per comprobar si l'etiqueta és
 * ocupada.
 */
internal class BotoEtiquetaDestacada(
    private val viewModel: ViewModelEtiquetes,
    private val etiqueta: EtiquetaDestacada,
    private val estat: EstatEtiquetes
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Keyed on view model and tag, so recomposition keeps the same click lambda until either
        // one changes.
        val onClick = remember(viewModel, etiqueta) {
            {
                viewModel.treuEtiquetaDestacada(etiqueta.id)
            }
        }
        // Disabled while the tag's id is in the busy set, which blocks repeated removals of the
        // same tag.
        TextButton(
            onClick = onClick,
            enabled = !estat.ocupades.contains(etiqueta.id)
        ) {
            Text(
                text = stringResource(R.string.etiqueta_de_treure_destacada),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
