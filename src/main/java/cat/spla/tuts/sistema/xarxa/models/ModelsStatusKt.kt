package cat.spla.tuts.sistema.xarxa.models

/**
 * Substitueix l'enquesta ([Enquesta]): en un boost, a l'estat interior; si no és un boost, al mateix estat.
 */
fun Status.ambEnquesta(nova: Enquesta): Status =
    if (reblog != null) copy(reblog = reblog.copy(poll = nova))
    else copy(poll = nova)
