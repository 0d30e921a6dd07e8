package cat.spla.tuts.funcionalitats.etiqueta

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import cat.spla.tuts.R
import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos

/**
 * Botó per deixar de seguir una etiqueta.
 *
 * @property viewModel Controlador de la pantalla d'etiquetes.
 * @property etiqueta Etiqueta que es deixarà de seguir.
 * @property estat Estat de la pantalla d'etiquetes que s'utilitza per comprovar si l'etiqueta és
 * ocupada.
 */
internal class BotoDeixaDeSeguir(
    private val viewModel: ViewModelEtiquetes,
    private val etiqueta: EtiquetaAmbUsos,
    private val estat: EstatEtiquetes
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on view model and tag, so recomposition reuses the click lambda until either one
        // changes.
        val onClick = remember(viewModel, etiqueta) {
            {
                viewModel.deixaDeSeguirEtiqueta(etiqueta.name)
            }
        }
        // Busy followed tags are tracked by name, unlike featured tags, which use id; disabled
        // while busy.
        TextButton(
            onClick = onClick, enabled = !estat.ocupades.contains(etiqueta.name)
        ) {
            Text(
                text = stringResource(R.string.etiqueta_de_deixa_de_seguir_etiqueta),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
