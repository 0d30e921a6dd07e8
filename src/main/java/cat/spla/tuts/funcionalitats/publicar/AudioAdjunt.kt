package cat.spla.tuts.funcionalitats.publicar

/**
 * Pista d'àudio adjunta.
 */
data class AudioAdjunt(
    val idLocal: String,
    val uri: String,
    val nom: String,
    val nomDeFitxer: String? = null,
    val tipusMime: String,
    val duradaMs: Long = 0L,
    val idRemot: String? = null,
    val pujant: Boolean = false,
    val gravat: Boolean = false,
    val error: String? = null,
)
