package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Traduccio

/**
 * Traducció que es mostra per a un tut del timeline.
 */
data class TraduccioVisible(val idTut: String, val traduccio: Traduccio)
