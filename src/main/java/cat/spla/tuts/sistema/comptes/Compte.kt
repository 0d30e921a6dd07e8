/*
 * Account model used outside the database, whose id is the key that identificador builds from
 * instance and account ID.
 */
package cat.spla.tuts.sistema.comptes

/**
 * Model d'un compte d'usuari
 */
data class Compte(
    val id: String,             // instancia|accountId
    val instancia: String,
    val accountId: String,
    val username: String,
    val acct: String,
    val avatarURL: String?
) {
    companion object {
        /**
         * Joins the two parts with "|", so instancia "x" and accountId "42" give "x|42".
         */
        fun identificador(instancia: String, accountId: String): String =
            "$instancia|$accountId"
    }
}
