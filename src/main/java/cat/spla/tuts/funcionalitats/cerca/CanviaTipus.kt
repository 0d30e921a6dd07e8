/*
 * Function1 that forwards the chosen TipusDeCerca to ViewModelCerca.canviaTipus.
 */
package cat.spla.tuts.funcionalitats.cerca

internal class CanviaTipus(
    private val viewModel: ViewModelCerca
) : Function1<TipusDeCerca, Unit> {
    override fun invoke(tipus: TipusDeCerca) = viewModel.canviaTipus(tipus)
}
