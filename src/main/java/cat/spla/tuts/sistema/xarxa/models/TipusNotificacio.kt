/*
 * Maps notification type keys onto enum values, with ALTRE as the catch-all for unknown keys.
 */
package cat.spla.tuts.sistema.xarxa.models

enum class TipusNotificacio(val clau: String) {
    MENCIO("mention"),
    IMPULS("reblog"),
    FAVORIT("favourite"),
    SEGUIMENT("follow"),
    PETICIO_SEGUIMENT("follow_request"),
    ENQUESTA("poll"),
    TUT("status"),
    ACTUALITZACIO("update"),
    CITA("quote"),
    CITA_ACTUALITZADA("quoted_update"),
    REGISTRE("admin.sign_up"),
    DENUNCIA("admin.report"),
    ALTRE("");

    companion object {
        /**
         * ALTRE is skipped in the search and reached only through the fallback, so "mention" gives
         * MENCIO while "boost" or "" gives ALTRE.
         */
        fun desDeClau(clau: String): TipusNotificacio =
            entries.find { it.clau == clau && it != ALTRE } ?: ALTRE
    }
}
