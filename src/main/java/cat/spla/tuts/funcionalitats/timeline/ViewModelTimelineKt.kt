@file:JvmName("ViewModelTimelineKt")

package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Retorna una còpia de la llista on cada tut amb l'id de [actualitzat], també dins un reblog
 * o com a tut citat, és substituït per aquest.
 */
fun List<Status>.substituint(actualitzat: Status): List<Status> = map { status ->
    when {
        // A direct id match replaces the whole status, reblog wrapper included.
        status.id == actualitzat.id -> actualitzat
        // el reblog es conserva i només s'actualitza el tut reblogat
        status.reblog != null -> status.copy(
            reblog = status.reblog!!.ambLaCitaNova(actualitzat),
        )
        else -> status.ambLaCitaNova(actualitzat)
    }
}

/** Retorna [actualitzat] si [this] és el mateix tut, o en substitueix el tut citat si ho és. */
private fun Status.ambLaCitaNova(actualitzat: Status): Status {
    // From the reblog branch this may be the reblogged tut itself.
    if (id == actualitzat.id) return actualitzat
    // Only one level of quote is checked; a quote inside the quoted tut is not.
    val tutCitat = quote?.tutCitat ?: return this
    // Without a match the same instance is returned.
    return if (tutCitat.id == actualitzat.id) copy(quote = quote!!.copy(tutCitat = actualitzat))
    else this
}

/** Retorna la llista sense aquest tut ni cap reblog seu. */
fun List<Status>.senseElTut(idEsborrat: String): List<Status> = filter { status ->
    status.id != idEsborrat &&
            status.reblog?.id != idEsborrat
}
