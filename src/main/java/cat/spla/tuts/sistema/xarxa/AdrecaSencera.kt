package cat.spla.tuts.sistema.xarxa

/** `usuari@servidor.domini`, amb una `@` inicial opcional. */
private val FORMA_DADRECA_SENCERA = Regex("^@?[A-Za-z0-9_.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$")

/**
 * Si [consulta] té la forma d'una adreça sencera d'un compte, com `@nom@servidor.cat` o
 * `nom@servidor.cat`; els espais dels extrems no compten.
 */
fun semblaAdrecaSencera(consulta: String): Boolean = FORMA_DADRECA_SENCERA.matches(consulta.trim())
