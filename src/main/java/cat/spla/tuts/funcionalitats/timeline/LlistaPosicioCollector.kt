/*
 * Passes each PosicioDeLectura that a flow emits to onPosicio, in the order the flow emits them.
 */
package cat.spla.tuts.funcionalitats.timeline

import kotlinx.coroutines.flow.FlowCollector

private class LlistaPosicioCollector(
    private val onPosicio: (PosicioDeLectura) -> Unit,
) : FlowCollector<PosicioDeLectura> {
    override suspend fun emit(value: PosicioDeLectura) {
        onPosicio(value)
    }
}
