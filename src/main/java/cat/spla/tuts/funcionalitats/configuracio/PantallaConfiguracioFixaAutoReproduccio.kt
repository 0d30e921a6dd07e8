package cat.spla.tuts.funcionalitats.configuracio

/** Comunica a [ViewModelConfiguracio] el nou valor de l'autoreproducció. */
internal class PantallaConfiguracioFixaAutoReproduccio(
    private val viewModel: ViewModelConfiguracio,
) : (Boolean) -> Unit {
    /**
     * Forwards every toggle directly, so repeated identical values all reach the view model.
     */
    override fun invoke(p0: Boolean) = viewModel.fixaAutoReproduccio(p0)
}
