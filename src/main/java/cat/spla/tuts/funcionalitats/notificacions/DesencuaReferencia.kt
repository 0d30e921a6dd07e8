/*
 * Adapts a ViewModelNotificacions into a no-argument function that calls its desencuaUnPendent.
 */
package cat.spla.tuts.funcionalitats.notificacions

private class DesencuaReferencia(private val receiver: ViewModelNotificacions) : () -> Unit {
    override fun invoke() = receiver.desencuaUnPendent()
}
