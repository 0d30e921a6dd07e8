package cat.spla.tuts.funcionalitats.publicar

import java.util.UUID

/**
 * Una opció de l'enquesta al compositor, identificada per un [id] propi que no
 * es mostra.
 */
data class OpcioEnCurs(val id: String = UUID.randomUUID().toString(), val text: String = "")
