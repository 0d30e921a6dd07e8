/*
 * Exposes descartaError on a bound ViewModelAccionsDeTut receiver as a no-argument function.
 */
package cat.spla.tuts.funcionalitats.timeline

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The "()V" descriptor records no parameters and a void return, matching arity 0.
 */
private class DescartaErrorReferencia(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ViewModelAccionsDeTut::class.java, "descartaError", "descartaError()V", 0),
        Function0<Any?> {
    override fun invoke() = (receiver as ViewModelAccionsDeTut).descartaError()
}
