package cat.spla.tuts.sistema.xarxa.models

/** Nombre de dies considerats per a les tendències. */
const val DIES_DE_TENDENCIA = 2
