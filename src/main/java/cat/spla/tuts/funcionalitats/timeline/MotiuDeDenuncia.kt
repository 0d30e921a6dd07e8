package cat.spla.tuts.funcionalitats.timeline

/** Motiu d'una denúncia, amb la seva clau. **/
enum class MotiuDeDenuncia(val clau: String) {
    /**
     * Keys differ from names, so match on clau: NORMES carries "violation".
     */
    SPAM("spam"),
    NORMES("violation"),
    LEGAL("legal"),
    ALTRE("other"),
}
