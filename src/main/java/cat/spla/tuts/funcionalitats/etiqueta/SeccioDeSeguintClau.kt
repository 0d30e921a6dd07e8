package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Tipus de contingut per defecte dels elements de la secció d'etiquetes seguides a la llista
 * (LazyColumn): sempre null.
 */
@Suppress("FunctionName")
fun SeccioDeSeguintClau(element: Any?) = null
