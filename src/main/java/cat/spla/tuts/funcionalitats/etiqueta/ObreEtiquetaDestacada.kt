package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.EtiquetaDestacada

/**
 * Lògica del callback *Mostra les tuts de l'etiqueta destacada*.
 */
internal class ObreEtiquetaDestacada(
    private val onObreEtiqueta: (String) -> Unit,
    private val etiqueta: EtiquetaDestacada
) : () -> Unit {

    /**
     * Opens the tag by its name, while the remove button works with its id.
     */
    override fun invoke() = onObreEtiqueta(etiqueta.name)
}
