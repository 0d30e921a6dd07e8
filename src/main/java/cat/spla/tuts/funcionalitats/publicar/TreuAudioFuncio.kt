/*
 * Wraps the view model's treuAudio call as a no-argument function value.
 */
package cat.spla.tuts.funcionalitats.publicar

internal class TreuAudioFuncio(
    private val viewModel: ViewModelPublicar,
) : () -> Unit {
    override fun invoke() = viewModel.treuAudio()
}
