/*
 * Closed set of event kinds, so a when expression over them can cover every case without an else
 * branch.
 */
package cat.spla.tuts.sistema.esdeveniments

import cat.spla.tuts.sistema.xarxa.models.Status

sealed interface EsdevenimentTuts {

    data class StatusActualitzat(
        val compteID: String,
        val tut: Status
    ) : EsdevenimentTuts

    data class StatusEsborrat(
        val compteID: String,
        val idTut: String
    ) : EsdevenimentTuts

    data class TutPublicat(
        val compteID: String,
        val tut: Status
    ) : EsdevenimentTuts

    /**
     * Unlike the other events, compteID may be null here, so handlers must allow for it.
     */
    data class CompteCanviat(
        val compteID: String?
    ) : EsdevenimentTuts

    data class UsuariDeixatDeSeguir(
        val compteID: String,
        val idCompteDeixat: String
    ) : EsdevenimentTuts
}
