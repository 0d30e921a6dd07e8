/*
 * Exposes ViewModelPerfil.alternaSeguiment as a no-argument () -> Unit callback.
 */
package cat.spla.tuts.funcionalitats.perfil

class AlternaSeguimentPerfil(private val viewModel: ViewModelPerfil) : () -> Unit {
    override fun invoke() {
        viewModel.alternaSeguiment()
    }
}
