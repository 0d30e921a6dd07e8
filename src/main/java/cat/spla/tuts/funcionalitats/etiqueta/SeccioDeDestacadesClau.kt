package cat.spla.tuts.funcionalitats.etiqueta

/**
 * Tipus de contingut per defecte dels elements de la secció d'etiquetes destacades a la llista
 * (LazyColumn): sempre null.
 */
@Suppress("FunctionName")
fun SeccioDeDestacadesClau(element: Any?) = null
