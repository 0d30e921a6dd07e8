/*
 * Adapts a ViewModelNotificacions into a function that passes each given Notificacio to its
 * descarta.
 */
package cat.spla.tuts.funcionalitats.notificacions

import cat.spla.tuts.sistema.xarxa.models.Notificacio

private class DescartaReferencia(private val receiver: ViewModelNotificacions) :
    (Notificacio) -> Unit {
    override fun invoke(p0: Notificacio) = receiver.descarta(p0)
}
