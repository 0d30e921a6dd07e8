package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos
import cat.spla.tuts.sistema.xarxa.models.EtiquetaDestacada

/** Estat de la pantalla. */
data class EstatEtiquetes(
    val pestanya: PestanyaDEtiquetes = PestanyaDEtiquetes.TENDENCIA,
    val filtre: String = "",
    val tendencia: SeccioDEtiquetes<EtiquetaAmbUsos> = SeccioDEtiquetes(),
    val seguint: SeccioDEtiquetes<EtiquetaAmbUsos> = SeccioDEtiquetes(),
    val destacades: SeccioDEtiquetes<EtiquetaDestacada> = SeccioDEtiquetes(),
    val llistes: List<LlistaDEtiquetes> = emptyList(),
    val ocupades: Set<String> = emptySet(),
    val errorTransitori: String? = null,
)
