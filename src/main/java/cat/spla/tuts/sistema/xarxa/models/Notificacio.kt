/*
 * Immutable notification record holding a key, type, count and accounts; data, tut and denuncia
 * may be null.
 */
package cat.spla.tuts.sistema.xarxa.models

data class Notificacio(
    val clau: String,
    val tipus: TipusNotificacio,
    val quantitat: Int,
    val idMesRecent: String,
    val data: String?,
    val comptes: List<CompteRemot>,
    val tut: Status?,
    val denuncia: DenunciaDeNotificacio? = null,
)
