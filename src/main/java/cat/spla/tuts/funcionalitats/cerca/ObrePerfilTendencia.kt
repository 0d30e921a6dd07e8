/*
 * Binds the CompteRemot qui to onObrePerfil; each invocation sends that account's id, not the
 * object.
 */
package cat.spla.tuts.funcionalitats.cerca

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class ObrePerfilTendencia(
    private val onObrePerfil: (String) -> Unit,
    private val qui: CompteRemot
) : Function0<Unit> {
    override fun invoke() = onObrePerfil(qui.id)
}
