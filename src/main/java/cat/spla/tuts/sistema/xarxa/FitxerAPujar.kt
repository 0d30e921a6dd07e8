package cat.spla.tuts.sistema.xarxa

import java.io.InputStream

/**
 * Un fitxer a pujar: [obreFluxe] reobre el contingut tantes vegades com calgui.
 */
class FitxerAPujar(
    val nomFitxer: String,
    val tipusMime: String,
    val mida: Long,
    val obreFluxe: () -> InputStream,
)
