/*
 * Wraps ViewModelRegistre.acceptaLesNormes, bound to a given receiver, as a zero-argument function
 * value.
 */
package cat.spla.tuts.funcionalitats.autenticacio

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AcceptaLesNormesViewModelRegistre(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    ViewModelRegistre::class.java,
    "acceptaLesNormes",
    "acceptaLesNormes()V",
    0,
),
    Function0<Any?> {
    /**
     * Fails with a cast error at call time if the receiver is not a ViewModelRegistre.
     */
    override fun invoke() {
        (receiver as ViewModelRegistre).acceptaLesNormes()
    }
}
