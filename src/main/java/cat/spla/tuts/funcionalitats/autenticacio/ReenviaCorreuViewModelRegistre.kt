/*
 * Exposes ViewModelRegistre.reenviaCorreu on a bound receiver as a one-argument function that
 * passes the email string through unchanged.
 */
package cat.spla.tuts.funcionalitats.autenticacio

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 must agree with the single String parameter in both the descriptor and invoke.
 */
internal class ReenviaCorreuViewModelRegistre(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    ViewModelRegistre::class.java,
    "reenviaCorreu",
    "reenviaCorreu(Ljava/lang/String;)V",
    0,
),
    Function1<String, Any?> {
    override fun invoke(correu: String) {
        (receiver as ViewModelRegistre).reenviaCorreu(correu)
    }
}
