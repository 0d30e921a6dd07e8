/*
 * Exposes ViewModelPerfil.carregaMes as a no-argument () -> Unit callback.
 */
package cat.spla.tuts.funcionalitats.perfil

class CarregaMesPerfil(private val viewModel: ViewModelPerfil) : () -> Unit {
    override fun invoke() {
        viewModel.carregaMes()
    }
}
