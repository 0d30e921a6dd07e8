package cat.spla.tuts.interficie

/**
 * Retard entre l'aparició d'entrades successives.
 */
const val RETARD_ENTRE_ENTRADES = 220L
