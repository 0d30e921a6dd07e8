/*
 * Captures a CompteRemot and, when invoked, passes its id to the onObrePerfil callback.
 */
package cat.spla.tuts.funcionalitats.cerca

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class ObrePerfilResultat(
    private val onObrePerfil: (String) -> Unit,
    private val compte: CompteRemot
): Function0<Unit> {
    override fun invoke() = onObrePerfil(compte.id)
}
