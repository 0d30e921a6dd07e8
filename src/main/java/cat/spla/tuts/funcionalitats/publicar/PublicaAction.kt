package cat.spla.tuts.funcionalitats.publicar

/** S' ha prèmer el botó per a publicar el tut amb la informació que li acompanya. */
internal inline class PublicaAction(
    private val viewModel: ViewModelPublicar
) : () -> Unit {
    /**
     * Each press publishes again; nothing here ignores a repeated press.
     */
    override fun invoke() = viewModel.publica()
}
