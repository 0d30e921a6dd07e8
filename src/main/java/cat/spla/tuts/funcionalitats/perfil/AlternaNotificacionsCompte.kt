/*
 * Forwards each CompteRemot it is invoked with to ViewModelLlistaComptes.alternaNotificacions, so
 * that toggle can be passed wherever a (CompteRemot) -> Unit callback is expected.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

class AlternaNotificacionsCompte(private val viewModel: ViewModelLlistaComptes) :
        (CompteRemot) -> Unit {
    override fun invoke(compte: CompteRemot) {
        viewModel.alternaNotificacions(compte)
    }
}
