/*
 * Exposes tancaTraduccio on a bound ViewModelAccionsDeTut receiver as a no-argument function.
 */
package cat.spla.tuts.funcionalitats.timeline

import kotlin.jvm.internal.FunctionReferenceImpl

private class TancaTraduccioReferencia(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ViewModelAccionsDeTut::class.java, "tancaTraduccio", "tancaTraduccio()V", 0),
        Function0<Any?> {
    /**
     * The cast happens at call time, so a receiver of another type fails only when invoked.
     */
    override fun invoke() = (receiver as ViewModelAccionsDeTut).tancaTraduccio()
}
