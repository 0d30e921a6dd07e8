/*
 * Wraps the view model as a plain one-argument function that forwards each chosen theme to
 * fixaTema.
 */
package cat.spla.tuts.funcionalitats.configuracio

import cat.spla.tuts.sistema.preferencies.TemaTriat

/** Comunica a [ViewModelConfiguracio] el tema triat. */
internal class PantallaConfiguracioFixaTema(private val viewModel: ViewModelConfiguracio) : (TemaTriat) -> Unit {
    override fun invoke(p0: TemaTriat) = viewModel.fixaTema(p0)
}
