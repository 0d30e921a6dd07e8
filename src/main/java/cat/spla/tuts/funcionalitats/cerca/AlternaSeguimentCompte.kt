/*
 * Wraps ViewModelCerca.alternaSeguiment in a Function1 object so each CompteRemot received is
 * passed straight through.
 */
package cat.spla.tuts.funcionalitats.cerca

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class AlternaSeguimentCompte(
    private val viewModel: ViewModelCerca
) : Function1<CompteRemot, Unit> {
    override fun invoke(compte: CompteRemot) {
        viewModel.alternaSeguiment(compte)
    }
}
