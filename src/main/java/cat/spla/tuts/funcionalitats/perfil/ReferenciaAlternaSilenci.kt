/*
 * Exposes the view model's alternaSilenci as a (CompteRemot) -> Unit object that forwards each
 * call.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class ReferenciaAlternaSilenci(
    private val receiver: ViewModelLlistaComptes,
) : (CompteRemot) -> Unit {
    override fun invoke(compte: CompteRemot) {
        receiver.alternaSilenci(compte)
    }
}
