package cat.spla.tuts.interficie.format

/**
 * Servidor i usuari d'una adreça de perfil.
 */
internal data class AdrecaDePerfil(val servidor: String, val usuari: String)
