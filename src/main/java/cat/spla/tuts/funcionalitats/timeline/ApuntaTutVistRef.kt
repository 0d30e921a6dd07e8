/*
 * Binds a ViewModelTimeline receiver into a one-argument function value whose calls forward each
 * PosicioDeLectura to apuntaTutVist, with the method name and JVM descriptor recorded for
 * reflection.
 */
package cat.spla.tuts.funcionalitats.timeline

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Referència a [ViewModelTimeline.apuntaTutVist].
 */
internal class ApuntaTutVistRef(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        ViewModelTimeline::class.java,
        "apuntaTutVist",
        "apuntaTutVist(Lcat/spla/tuts/funcionalitats/timeline/PosicioDeLectura;)V",
        0,
    ),
    (PosicioDeLectura) -> Any? {
    /**
     * Casts the stored receiver back to ViewModelTimeline, so any other receiver throws
     * ClassCastException here.
     */
    override fun invoke(posicio: PosicioDeLectura) {
        (receiver as ViewModelTimeline).apuntaTutVist(posicio)
    }
}
