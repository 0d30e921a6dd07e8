package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.ConfiguracioInstancia
import cat.spla.tuts.sistema.xarxa.models.Status

/** Estat de la denúncia en curs sobre la [tut]. */
data class DenunciaEnCurs(
  val tut: Status,
  val motiu: MotiuDeDenuncia = MotiuDeDenuncia.SPAM,
  /** IDs de les normes del servidor marcades. */
  val normes: Set<String> = emptySet(),
  val comentari: String = "",
  val reenvia: Boolean = false,
  /** Normes configurades al servidor. */
  val normesDelServidor: List<ConfiguracioInstancia.NormaDelServidor> = emptyList(),
  val enviant: Boolean = false,
) {
  /** Un acct amb "@" pertany a un altre servidor. */
  val esRemot: Boolean get() = tut.contingut.account.acct.contains('@')
  /**
   * Sending is blocked while a send is in flight, and a rules-based report needs at least one
   * server rule checked; other reasons need none.
   */
  val esPotEnviar: Boolean
    get() = !enviant && (motiu != MotiuDeDenuncia.NORMES || normes.isNotEmpty())
}
