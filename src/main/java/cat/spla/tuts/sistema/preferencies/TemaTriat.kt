package cat.spla.tuts.sistema.preferencies

/** Tema triat per l'usuari. */
enum class TemaTriat { SISTEMA, CLAR, FOSC }
