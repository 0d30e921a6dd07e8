package cat.spla.tuts.funcionalitats.configuracio

/** Comunica a [ViewModelConfiguracio] la mida del text dels tuts. */
internal class PantallaConfiguracioFixaMidaTextTuts(private val viewModel: ViewModelConfiguracio) : (Float) -> Unit {
    /**
     * Passes the size through unchanged; no clamping or validation happens here.
     */
    override fun invoke(p0: Float) = viewModel.fixaMidaTextTuts(p0)
}
