package cat.spla.tuts.funcionalitats.autenticacio

/** Els quatre passos del registre. */
enum class PasDeRegistre { NORMES, TERMES, FORMULARI, CONFIRMACIO }
