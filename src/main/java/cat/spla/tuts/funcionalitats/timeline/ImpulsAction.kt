/*
 * Fixes one Status into the onImpuls callback, so callers get a no-argument action.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

internal class ImpulsAction(
    private val onImpuls: (Status) -> Unit,
    private val tut: Status,
) : () -> Unit {
    override fun invoke() {
        onImpuls(tut)
    }
}
