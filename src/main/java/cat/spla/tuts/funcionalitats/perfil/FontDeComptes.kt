/*
 * Defines a serializable closed family of six cases, two with no data and four holding one string
 * id, so a `when` over it can cover every case.
 */
package cat.spla.tuts.funcionalitats.perfil

import kotlinx.serialization.Serializable

@Serializable
sealed interface FontDeComptes {

    @Serializable
    data object Bloquejats : FontDeComptes

    @Serializable
    data object Silenciats : FontDeComptes

    @Serializable
    data class Seguidors(
        val idCompte: String
    ) : FontDeComptes

    @Serializable
    data class Seguint(
        val idCompte: String
    ) : FontDeComptes

    /**
     * Unlike the two cases above, which hold idCompte, this case and Favorits hold idTut.
     */
    @Serializable
    data class Impulsos(
        val idTut: String
    ) : FontDeComptes

    @Serializable
    data class Favorits(
        val idTut: String
    ) : FontDeComptes
}
