/*
 * Exposes ViewModelPerfil.carrega as a no-argument () -> Unit callback.
 */
package cat.spla.tuts.funcionalitats.perfil

class CarregaPerfil(private val viewModel: ViewModelPerfil) : () -> Unit {
    override fun invoke() {
        viewModel.carrega()
    }
}
