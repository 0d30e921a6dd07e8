/*
 * Adapts a ViewModelNotificacions into a no-argument function that calls its carrega.
 */
package cat.spla.tuts.funcionalitats.notificacions

private class CarregaReferencia(private val receiver: ViewModelNotificacions) : () -> Unit {
    override fun invoke() = receiver.carrega()
}
