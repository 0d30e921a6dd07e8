/*
 * Binds one Status to a (Status) -> Unit callback, giving a no-argument action that passes that
 * status on.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

internal class FavoritAction(
    private val onFavorit: (Status) -> Unit,
    private val tut: Status,
) : () -> Unit {
    override fun invoke() {
        onFavorit(tut)
    }
}
