/*
 * Binds an EtiquetaAmbUsos to onObreEtiqueta; each invocation sends that tag's name, fixed at
 * construction.
 */
package cat.spla.tuts.funcionalitats.cerca

import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos

internal class ObreEtiquetaTendencia(
    private val onObreEtiqueta: (String) -> Unit,
    private val usos: EtiquetaAmbUsos
): Function0<Unit> {
    override fun invoke() = onObreEtiqueta(usos.name)
}
