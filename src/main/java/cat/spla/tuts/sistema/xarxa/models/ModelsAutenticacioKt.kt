package cat.spla.tuts.sistema.xarxa.models

/** Part de la URL d'una capçalera absent. */
private const val CAPCALERA_ABSENT = "/headers/original/missing.png"
