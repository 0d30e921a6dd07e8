/*
 * Binds a ViewModelTimeline receiver into a zero-argument function value that calls
 * desencuaUnPendent; the arity 0 and the descriptor match that no-argument void method.
 */
package cat.spla.tuts.funcionalitats.timeline

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Referència a [ViewModelTimeline.desencuaUnPendent].
 */
internal class DesencuaUnPendentRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        ViewModelTimeline::class.java,
        "desencuaUnPendent",
        "desencuaUnPendent()V",
        0,
    ),
    () -> Any? {
    /**
     * Returns Unit, which satisfies the Any? result type.
     */
    override fun invoke() {
        (receiver as ViewModelTimeline).desencuaUnPendent()
    }
}
