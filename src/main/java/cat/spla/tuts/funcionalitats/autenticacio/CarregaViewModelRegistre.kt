/*
 * Wraps ViewModelRegistre.carrega, bound to a given receiver, as a zero-argument function value
 * that carries its name for reflection.
 */
package cat.spla.tuts.funcionalitats.autenticacio

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The leading 0 is the arity, which matches invoke's empty parameter list.
 */
internal class CarregaViewModelRegistre(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    ViewModelRegistre::class.java,
    "carrega",
    "carrega()V",
    0,
),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ViewModelRegistre).carrega()
    }
}
