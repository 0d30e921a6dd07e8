package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Pestanyes de la pantalla d'etiquetes.
 */
enum class PestanyaDEtiquetes { TENDENCIA, LLISTES, SEGUINT, DESTACADES }
