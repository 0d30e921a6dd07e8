package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.Serializable

/**
 * Els tuts que precedeixen un tut en la seva conversa i les respostes que en pengen. Una llista
 * absent es llegeix buida.
 */
@Serializable
data class ContextConversa(
    val ancestors: List<Status> = emptyList(),
    val descendants: List<Status> = emptyList(),
)
