/*
 * Adapts a ViewModelNotificacions into a no-argument function that calls its desfesEsborrat.
 */
package cat.spla.tuts.funcionalitats.notificacions

private class DesfesEsborratReferencia(private val receiver: ViewModelNotificacions) : () -> Unit {
    override fun invoke() = receiver.desfesEsborrat()
}
