package cat.spla.tuts.sistema.xarxa.models

import cat.spla.tuts.sistema.xarxa.CadenaTolerant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One grouped notification entry. Only the group key is required;
 * every other field falls back to its default when absent.
 */
@Serializable
data class GrupDeNotificacions(
    /** Key identifying the group. */
    @SerialName("group_key") val clau: String,
    /** Number of notifications in the group. */
    @SerialName("notifications_count") val quantitat: Int = 1,
    val type: String = "",
    @SerialName("most_recent_notification_id")
    @Serializable(with = CadenaTolerant::class)
    val idMesRecent: String? = null,
    @SerialName("latest_page_notification_at") val dataMesRecent: String? = null,
    @SerialName("sample_account_ids") val idsComptes: List<String> = emptyList(),
    @SerialName("status_id")
    @Serializable(with = CadenaTolerant::class)
    val idStatus: String? = null,
    @SerialName("report") val denuncia: DenunciaDeNotificacio? = null,
)
