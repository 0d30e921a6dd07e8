/*
 * Wraps a ViewModelAccionsDeTut receiver as a no-argument function that calls its cancellaEsborrat
 * method.
 */
package cat.spla.tuts.funcionalitats.timeline

import kotlin.jvm.internal.FunctionReferenceImpl

private class CancellaEsborratReferencia(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ViewModelAccionsDeTut::class.java, "cancellaEsborrat", "cancellaEsborrat()V", 0),
        Function0<Any?> {
    /**
     * Any receiver that is not a ViewModelAccionsDeTut throws ClassCastException here.
     */
    override fun invoke() = (receiver as ViewModelAccionsDeTut).cancellaEsborrat()
}
