package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Tipus de contingut per defecte dels elements de la secció de llistes d'etiquetes a la llista
 * (LazyColumn): sempre null.
 */
@Suppress("FunctionName")
fun SeccioDeLlistesClau(element: Any?) = null
