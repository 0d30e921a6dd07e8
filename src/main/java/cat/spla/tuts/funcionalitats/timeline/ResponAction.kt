/*
 * Binds a fixed Status to onRespon, producing a no-argument action that passes it on.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

internal class ResponAction(
    private val onRespon: (Status) -> Unit,
    private val tut: Status,
) : () -> Unit {
    override fun invoke() {
        onRespon(tut)
    }
}
