/*
 * Passes the chosen TipusTutsDePerfil to ViewModelPerfil.canviaTipus as a (TipusTutsDePerfil) ->
 * Unit callback.
 */
package cat.spla.tuts.funcionalitats.perfil

class CanviaTipusPerfil(private val viewModel: ViewModelPerfil) :
        (TipusTutsDePerfil) -> Unit {
    override fun invoke(tipus: TipusTutsDePerfil) {
        viewModel.canviaTipus(tipus)
    }
}
