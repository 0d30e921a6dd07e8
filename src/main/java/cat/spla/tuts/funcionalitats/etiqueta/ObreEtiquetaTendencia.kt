package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos

/**
 * Lògica del callback *Obre l'etiqueta en tendència*.
 *
 * @property onObreEtiqueta Funció que es crida amb el nom de l'etiqueta per obrir-la.
 * @property etiqueta Etiqueta el nom de la qual es passa a [onObreEtiqueta].
 */
internal class ObreEtiquetaTendencia(
    private val onObreEtiqueta: (String) -> Unit,
    private val etiqueta: EtiquetaAmbUsos
) : () -> Unit {
    /**
     * Only the tag's name reaches the callback; its other fields are not passed on.
     */
    override fun invoke() = onObreEtiqueta(etiqueta.name)
}
