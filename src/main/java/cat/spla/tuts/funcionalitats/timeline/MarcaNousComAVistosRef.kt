/*
 * Wraps a ViewModelTimeline as a parameterless function value that runs marcaNousComAVistos,
 * recording its name and void, argument-free descriptor for reflection.
 */
package cat.spla.tuts.funcionalitats.timeline

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Referència a [ViewModelTimeline.marcaNousComAVistos].
 */
internal class MarcaNousComAVistosRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        ViewModelTimeline::class.java,
        "marcaNousComAVistos",
        "marcaNousComAVistos()V",
        0,
    ),
    () -> Any? {
    /**
     * Any receiver other than ViewModelTimeline fails at this cast.
     */
    override fun invoke() {
        (receiver as ViewModelTimeline).marcaNousComAVistos()
    }
}
