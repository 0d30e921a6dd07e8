package cat.spla.tuts.funcionalitats.notificacions

import cat.spla.tuts.sistema.xarxa.models.Notificacio

/**
 * Estat que consumeix la UI.
 */
sealed interface EstatNotificacions {

    data object Carregant : EstatNotificacions

    data class Mostrant(
        val notificacions: List<Notificacio>,
        /** Notificacions en cua, pendents de mostrar. Buida quan no n'hi ha. */
        val pendents: List<Notificacio> = emptyList(),
        /** Hi ha una càrrega de més notificacions en curs. */
        val carregantMes: Boolean = false,
        /** Error puntual que es mostra sense substituir la llista, o null si no n'hi ha. */
        val errorTransitori: String? = null,
    ) : EstatNotificacions

    /**
     * Replaces the whole list; a failure that should leave the list visible goes in
     * Mostrant.errorTransitori instead.
     */
    data class Error(val missatge: String) : EstatNotificacions
}
