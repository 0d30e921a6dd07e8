package cat.spla.tuts.funcionalitats.configuracio

/** Comunica a [ViewModelConfiguracio] el nou valor dels enllaços dins de l'app. */
internal class PantallaConfiguracioFixaEnllacosDinsDeLApp(
    private val viewModel: ViewModelConfiguracio,
) : (Boolean) -> Unit {
    /**
     * Each toggle is forwarded as given; nothing is cached here.
     */
    override fun invoke(p0: Boolean) = viewModel.fixaEnllacosDinsDeLApp(p0)
}
