package cat.spla.tuts.sistema.xarxa.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model per a la configuració d'una instància.
 */
@Serializable
data class ConfiguracioInstancia(
    val domain: String? = null,
    val version: String? = null,
    val title: String? = null,
    val configuration: Configuracio = Configuracio(),
    val rules: List<NormaDelServidor> = emptyList(),
    val registrations: Registres = Registres()
) {
    /**
     * Norma del servidor.
     */
    @Serializable
    data class NormaDelServidor(
        val id: String = "",
        val text: String = "",
        val hint: String = ""
    )

    /**
     * Configuració general del servidor.
     */
    @Serializable
    data class Configuracio(
        val statuses: Statuses = Statuses(),
        @SerialName("media_attachments") val mediaAttachments: MediaAttachments = MediaAttachments(),
        val polls: Polls = Polls(),
        val urls: Urls = Urls(),
        val vapid: Vapid = Vapid(),
        val translation: Traduccions = Traduccions()
    )
    
    /**
     * Límits de les publicacions.
     */
    @Serializable
    data class Statuses(
        @SerialName("max_characters") val maxCaracters: Int = 500,
        @SerialName("max_media_attachments") val maxAdjunts: Int = 4,
        @SerialName("characters_reserved_per_url") val caractersPerUrl: Int = 23
    )
    
    /**
     * URLs del servidor.
     */
    @Serializable
    data class Urls(
        val streaming: String? = null
    )
    
    /**
     * Configuració de registre.
     */
    @Serializable
    data class Registres(
        val enabled: Boolean = false,
        @SerialName("approval_required") val aprovacioNecessaria: Boolean = false,
        @SerialName("reason_required") val motiuNecessari: Boolean = false,
        @SerialName("min_age") val edatMinima: Int? = null,
        val message: String? = null,
        val url: String? = null
    )
    
    /**
     * Configuració de traduccions.
     */
    @Serializable
    data class Traduccions(
        val enabled: Boolean = false
    )
    
    /**
     * Configuració VAPID per a notificacions.
     */
    @Serializable
    data class Vapid(
        @SerialName("public_key") val clauPublica: String? = null
    )
    
    /**
     * Configuració d'adjunts multimèdia.
     */
    @Serializable
    data class MediaAttachments(
        @SerialName("description_limit") val limitDescripcio: Int = 1500,
        @SerialName("image_size_limit") val limitMidaImatge: Long = 16777216,
        @SerialName("video_size_limit") val limitMidaVideo: Long = 103809024,
        @SerialName("supported_mime_types") val tipusAdmesos: List<String> = emptyList()
    )
    
    /**
     * Configuració d'enquestes.
     */
    @Serializable
    data class Polls(
        @SerialName("max_options") val maxOpcions: Int = 4,
        @SerialName("max_characters_per_option") val maxCaractersPerOpcio: Int = 50,
        @SerialName("min_expiration") val expiracioMinima: Int = 300,
        @SerialName("max_expiration") val expiracioMaxima: Int = 2629746
    )
}
