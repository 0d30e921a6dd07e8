/*
 * Binds the CompteRemot qui to onSegueix; each invocation passes the whole account object, not its
 * id.
 */
package cat.spla.tuts.funcionalitats.cerca

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class SegueixCompteTendencia(
    private val onSegueix: (CompteRemot) -> Unit,
    private val qui: CompteRemot
) : Function0<Unit> {
    override fun invoke() = onSegueix(qui)
}
