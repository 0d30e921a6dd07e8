/*
 * Callable value class that passes each string it receives to canviaAvisContingut.
 */
package cat.spla.tuts.funcionalitats.publicar

internal inline class CanviaAvisContingutAction(
   private val viewModel: ViewModelPublicar
) : (String) -> Unit {
   override fun invoke(avis: String) {
      viewModel.canviaAvisContingut(avis)
   }
}
