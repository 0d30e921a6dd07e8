package cat.spla.tuts.funcionalitats.timeline

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Referència a [ViewModelTimeline.posicioDeLectura].
 */
internal class PosicioDeLecturaRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        ViewModelTimeline::class.java,
        "posicioDeLectura",
        "posicioDeLectura()Lcat/spla/tuts/funcionalitats/timeline/PosicioDeLectura;",
        0,
    ),
    () -> Any? {
    /**
     * Returns whatever posicioDeLectura() yields, null included; the descriptor's return type must stay
     * PosicioDeLectura to match this signature.
     */
    override fun invoke(): PosicioDeLectura? = (receiver as ViewModelTimeline).posicioDeLectura()
}
