/*
 * Wraps ViewModelPerfil.alternaFavorit as a (Status) -> Unit callback that takes the status to
 * toggle.
 */
package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.Status

class AlternaFavoritPerfil(private val viewModel: ViewModelPerfil) : (Status) -> Unit {
    override fun invoke(tut: Status) {
        viewModel.alternaFavorit(tut)
    }
}
