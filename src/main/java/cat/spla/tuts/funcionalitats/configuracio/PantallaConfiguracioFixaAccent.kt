/*
 * Wraps the view model as a plain one-argument function that forwards each chosen accent unchanged
 * to fixaAccent.
 */
package cat.spla.tuts.funcionalitats.configuracio

import cat.spla.tuts.interficie.tema.AccentTriat

/** Comunica a [ViewModelConfiguracio] l'accent triat. */
internal class PantallaConfiguracioFixaAccent(private val viewModel: ViewModelConfiguracio) : (AccentTriat) -> Unit {
    override fun invoke(p0: AccentTriat) = viewModel.fixaAccent(p0)
}
