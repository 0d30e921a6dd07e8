/*
 * Forwards each CompteRemot it is invoked with to ViewModelLlistaComptes.alternaImpulsos, so that
 * toggle can be passed wherever a (CompteRemot) -> Unit callback is expected.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

class AlternaImpulsosCompte(private val viewModel: ViewModelLlistaComptes) :
        (CompteRemot) -> Unit {
    override fun invoke(compte: CompteRemot) {
        viewModel.alternaImpulsos(compte)
    }
}
