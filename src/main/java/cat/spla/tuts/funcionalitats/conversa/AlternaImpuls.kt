package cat.spla.tuts.funcionalitats.conversa

import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Alterna l'impuls d'un toot a través del ViewModel.
 */
internal class AlternaImpuls(private val viewModel: ViewModelConversa) : (Status) -> Unit {
    /**
     * Forwards the given toot unchanged; this class holds no per-toot state.
     */
    override fun invoke(status: Status) {
        viewModel.alternaImpuls(status)
    }
}
