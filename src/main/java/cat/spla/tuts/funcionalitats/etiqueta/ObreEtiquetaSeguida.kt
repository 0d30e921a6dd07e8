package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos

/**
 * Lògica de *Mostra les tuts de l'etiqueta seguida*.
 */
internal class ObreEtiquetaSeguida(
    private val onObreEtiqueta: (String) -> Unit,
    private val etiqueta: EtiquetaAmbUsos
) : () -> Unit {
    /**
     * The tag's name is the only value passed to open it.
     */
    override fun invoke() = onObreEtiqueta(etiqueta.name)
}
