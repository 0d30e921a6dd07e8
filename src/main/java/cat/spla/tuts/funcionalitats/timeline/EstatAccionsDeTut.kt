package cat.spla.tuts.funcionalitats.timeline

import java.time.Instant

/** Estat de les accions d'un tut. */
data class EstatAccionsDeTut(
    val potTraduir: Boolean = false,
    val ocupats: Set<String> = emptySet(),
    val traduint: String? = null,
    val traduccio: TraduccioVisible? = null,
    val confirmantEsborrat: String? = null,
    val denuncia: DenunciaEnCurs? = null,
    val votant: Set<String> = emptySet(),
    val actualitzantEnquesta: Set<String> = emptySet(),
    val errorDe: String? = null,
    val error: String? = null,
    /** Instant associat al límit superat, si n'hi ha. **/
    val limitSuperat: Instant? = null,
)
