package cat.spla.tuts.sistema.dades

/**
 * One cached status for an account and timeline, kept as JSON text.
 */
data class TutEnCache(
    val id: String,
    val compteID: String,
    val tipusTimeline: String,
    val idNumeric: Long?,
    val statusJson: String,
    val desatEl: Long
)
