package cat.spla.tuts.funcionalitats.historic

import cat.spla.tuts.sistema.xarxa.models.EdicioDeTut

/** Una versió de l'historial, i si és l'original. */
data class VersioDeTut(
    val edicio: EdicioDeTut,
    val esOriginal: Boolean,
)
