/*
 * Builds each row key by passing the index and the account at that index to key.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

internal class ClauDeFila(
    private val key: (Int, CompteRemot) -> Any,
    private val items: List<CompteRemot>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
