package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Tipus de contingut per defecte dels elements de la secció d'etiquetes tendència a la llista
 * (LazyColumn): sempre null.
 */
@Suppress("FunctionName")
fun SeccioDeTendenciaClau(element: Any?) = null
