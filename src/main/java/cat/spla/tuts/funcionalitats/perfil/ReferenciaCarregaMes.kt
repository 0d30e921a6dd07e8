/*
 * Exposes the view model's carregaMes as a no-argument function object.
 */
package cat.spla.tuts.funcionalitats.perfil

internal class ReferenciaCarregaMes(
    private val receiver: ViewModelLlistaComptes,
) : () -> Unit {
    override fun invoke() {
        receiver.carregaMes()
    }
}
