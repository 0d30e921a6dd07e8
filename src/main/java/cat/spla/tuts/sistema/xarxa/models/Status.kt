/*
 * Represents one post decoded from JSON with kotlinx.serialization. Snake_case keys are renamed to
 * local property names, and defaults turn missing optional keys into null, empty text, empty
 * lists, zero counters or false flags. A post that boosts another post carries that post in
 * reblog. The computed properties work out which post to show, who made the boost and whether
 * quoting is allowed.
 */
package cat.spla.tuts.sistema.xarxa.models

import cat.spla.tuts.sistema.xarxa.CadenaTolerant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, created_at and account have no defaults, so decoding fails when any of them is absent.
 * The two reply ids go through CadenaTolerant instead of the plain String serializer. contingut
 * unwraps a single level: a boost with reblog = X yields X, and an ordinary post yields itself.
 * impulsatPer gives the outer account only in the boost case. esPotCitar is false when
 * quote_approval is missing or its currentUser equals "denied", and any other currentUser value
 * makes it true.
 */
@Serializable
data class Status(
                                        val id                  : String,
                                        val uri                 : String? = null,
                                        val url                 : String? = null,
    @SerialName("created_at")           val creatA              : String,
    @SerialName("edited_at")            val editatA             : String? = null,
                                        val account             : CompteRemot,
                                        val content             : String  = "",
                                        val visibility          : String? = null,
                                        val sensitive           : Boolean = false,
    @SerialName("spoiler_text")         val avisContingut       : String  = "",
                                        val language            : String? = null,
    @SerialName("media_attachments")    val adjunts             : List<MediaAdjunt> = emptyList(),
                                        val mentions            : List<Mencio>      = emptyList(),
                                        val tags                : List<Etiqueta>    = emptyList(),
                                        val reblog              : Status? = null,
    @SerialName("replies_count")        val respostes           : Int     = 0,
    @SerialName("reblogs_count")        val impulsos            : Int     = 0,
    @SerialName("favourites_count")     val favorits            : Int     = 0,
    @SerialName("quotes_count")         val cites               : Int     = 0,
                                        val favourited          : Boolean = false,
                                        val reblogged           : Boolean = false,
                                        val bookmarked          : Boolean = false,
                                        val muted               : Boolean = false,
                                        val pinned              : Boolean = false,
    @Serializable(with = CadenaTolerant::class)
    @SerialName("in_reply_to_id")       val respostaA           : String?  = null,
    @Serializable(with = CadenaTolerant::class)
    @SerialName("in_reply_to_account_id")val respostaAlCompte   : String?  = null,
                                        val quote               : CitaDeTut? = null,
                                        val poll                : Enquesta?  = null,
    @SerialName("quote_approval")       val aprovacioDeCita     : AprovacioDeCita? = null,
                                        val application         : AplicacioDelTut? = null,
    @SerialName("card")                 val targeta             : TargetaDePrevisualitzacio? = null,
) {
    /** Status “real” a mostrar (si és reblog, el subjacent). */
    val contingut: Status get() = reblog ?: this

    /** Qui ha fet el reblog (només rellevant quan reblog != null). */
    val impulsatPer: CompteRemot? get() = if (reblog != null) account else null

    /** Es pot citar si hi ha aprovació de cita i no està denegada. */
    val esPotCitar: Boolean
        get() = aprovacioDeCita != null && aprovacioDeCita.currentUser != "denied"
}
