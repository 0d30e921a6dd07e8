package cat.spla.tuts.interficie.navegacio

import androidx.navigation3.runtime.NavKey
import cat.spla.tuts.funcionalitats.adjunts.AdjuntDelVisor
import cat.spla.tuts.funcionalitats.llistadetuts.FontDeTuts
import cat.spla.tuts.funcionalitats.perfil.FontDeComptes
import kotlinx.serialization.Serializable

/** Els prototipus de destinacions disponibles a l'aplicació. */
sealed interface Destinacio : NavKey {
	/** Ruta a la pantalla principal amb les pestanyes. */
	@Serializable
	data object Pestanyes : Destinacio

	/** Ruta a una pantalla amb una conversa.
	 *
	 * @constructor Crea el prototipus.
	 * @property idTut L'id del tut del qual s'ha triat mostrar la conversa.
	 */
	@Serializable
	data class Conversa(val idTut: String) : Destinacio

	/** Ruta a la pantalla de l'historial d'un tut.
	 *
	 * @property idTut L'id del tut.
	 */
	@Serializable
	data class Historic(val idTut: String) : Destinacio

	/** Ruta a una pantalla amb un o diversos adjunts fullscreen. */
	@Serializable
	data class Adjunts(
		val adjunts: List<AdjuntDelVisor>,
		val inicial: Int
	) : Destinacio
	/** Ruta a una pantalla amb una llista de tuts. */
	@Serializable
	data class LlistaDeTuts(val font: FontDeTuts) : Destinacio
	/** Ruta a una pantalla amb una llista de perfils d'usuaris.
	 *
	 * @constructor Crea el prototipus.
	 * @property font D'on s'obtenen els perfils que es volen veure.
	 */
	@Serializable
	data class LlistaComptes(val font: FontDeComptes) : Destinacio
	/** Ruta al formulari del perfil de l'usuari per a Editar-lo. */
	@Serializable
	data object EditarPerfil : Destinacio
	/** Ruta a la pàgina de configuració (Settings). */
	@Serializable
	data object Configuracio : Destinacio
	/** Ruta a la pàgina Quant a Atòmic Tuts. */
	@Serializable
	data object QuantA : Destinacio
	/** Ruta al perfil d'un usuari de Mastodon.
	 *
	 * @constructor Crea el prototipus.
	 * @property idCompte L'id del compte de l'usuari.
	 */
	@Serializable
	data class Perfil(val idCompte: String) : Destinacio
	/** Ruta a la pàgina de les etiquetes. */
	@Serializable
	data object Etiquetes : Destinacio
	/** Ruta a una etiqueta concreta, designada pel seu nom. */
	@Serializable
	data class Etiqueta(val nom: String) : Destinacio
	/** Ruta a una llista d'etiquetes, designada pel seu id. */
	@Serializable
	data class LlistaDEtiquetes(val id: String) : Destinacio
}
