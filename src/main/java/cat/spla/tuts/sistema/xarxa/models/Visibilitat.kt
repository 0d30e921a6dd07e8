/*
 * Pairs each visibility level with its serialized key.
 */
package cat.spla.tuts.sistema.xarxa.models

enum class Visibilitat(val clau: String) {
    PUBLIC("public"),
    NO_LLISTAT("unlisted"),
    PRIVAT("private"),
    DIRECTE("direct");

    companion object {
        /**
         * Unmatched or null keys fall back to PUBLIC, so "direct" gives DIRECTE but null gives
         * PUBLIC.
         */
        fun desDeClau(clau: String?): Visibilitat =
            entries.firstOrNull { it.clau == clau } ?: PUBLIC
    }
}
