/*
 * Adapts a ViewModelNotificacions into a no-argument function that calls its carregaMes.
 */
package cat.spla.tuts.funcionalitats.notificacions

private class CarregaMesReferencia(private val receiver: ViewModelNotificacions) : () -> Unit {
    override fun invoke() = receiver.carregaMes()
}
