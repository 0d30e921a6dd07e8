/*
 * Decodes a grouped notifications response and resolves each group's account and status ids
 * against the accounts and statuses lists sent alongside it.
 */
package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any of the three lists missing from the JSON decodes as empty, so an empty response yields no
 * notifications.
 */
@Serializable
data class RespostaNotificacions(
    val accounts: List<CompteRemot> = emptyList(),
    val statuses: List<Status> = emptyList(),
    @SerialName("notification_groups") val grups: List<GrupDeNotificacions> = emptyList()
) {
    // Builds one notification per group, replacing account and status ids
    // with the objects from this response; unknown ids are skipped.
    fun aNotificacions(): List<Notificacio> {
        // On duplicate ids associateBy keeps the last entry.
        val comptes = accounts.associateBy { it.id }
        val publicacions = statuses.associateBy { it.id }
        // Group order is kept, and a status id with no match leaves tut null.
        return grups.map { grup ->
            Notificacio(
                clau = grup.clau,
                tipus = TipusNotificacio.desDeClau(grup.type),
                quantitat = grup.quantitat,
                idMesRecent = grup.idMesRecent.orEmpty(),
                data = grup.dataMesRecent,
                comptes = grup.idsComptes.mapNotNull { comptes[it] },
                tut = grup.idStatus?.let { publicacions[it] },
                denuncia = grup.denuncia
            )
        }
    }
}
