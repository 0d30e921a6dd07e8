/*
 * Exposes the view model's alternaBloqueig as a (CompteRemot) -> Unit object that forwards each
 * call.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class ReferenciaAlternaBloqueig(
    private val receiver: ViewModelLlistaComptes,
) : (CompteRemot) -> Unit {
    override fun invoke(compte: CompteRemot) {
        receiver.alternaBloqueig(compte)
    }
}
