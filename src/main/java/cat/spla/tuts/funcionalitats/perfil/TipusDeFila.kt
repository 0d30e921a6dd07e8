package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class TipusDeFila(private val items: List<CompteRemot>) : (Int) -> Any? {
    // Every row shares the default (null) content type.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, though the value is unused.
        items[index]
        return null
    }
}
