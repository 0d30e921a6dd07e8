package cat.spla.tuts.funcionalitats.adjunts

/** Tipus de contingut d’un adjunt. */
enum class TipusDAdjunt { IMATGE, VIDEO, GIF }
