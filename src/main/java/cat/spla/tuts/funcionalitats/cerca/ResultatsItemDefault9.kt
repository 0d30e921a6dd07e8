package cat.spla.tuts.funcionalitats.cerca

// Clau per defecte dels elements de la llista: cap
internal fun ResultatsItemDefault9(item: Any?): Nothing? {
    // The item is ignored, so every element gets a null key.
    return null
}
