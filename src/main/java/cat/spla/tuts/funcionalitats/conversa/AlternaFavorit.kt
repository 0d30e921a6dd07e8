package cat.spla.tuts.funcionalitats.conversa

import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Alterna el favorit d'un toot a través del ViewModel.
 */
internal class AlternaFavorit(private val viewModel: ViewModelConversa) : (Status) -> Unit {
    /**
     * Forwards the given toot unchanged; this class holds no per-toot state.
     */
    override fun invoke(status: Status) {
        viewModel.alternaFavorit(status)
    }
}
