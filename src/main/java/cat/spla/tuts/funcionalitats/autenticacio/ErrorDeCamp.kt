package cat.spla.tuts.funcionalitats.autenticacio

/**
 * Error d'un camp del formulari de registre.
 *
 * El cos JSON porta, dins de `details`, un array d'errors per cada camp; cada error porta un
 * `error` (el [codi]) i una `description` (la [descripcio]).
 */
data class ErrorDeCamp(val camp: String, val codi: String, val descripcio: String)
