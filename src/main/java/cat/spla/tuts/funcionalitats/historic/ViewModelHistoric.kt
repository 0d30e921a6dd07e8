/*
 * Loads the version history of one Tut for one account and exposes it as observable state:
 * loading, a list of versions, or an error message. The account and Tut id come in through the
 * Fabrica factory, and the API client is built once from that account. The first load starts as
 * soon as the ViewModel is created, and carrega can be called again to retry, resetting the state
 * to loading each time.
 */
package cat.spla.tuts.funcionalitats.historic

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.ClientAPI
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de l'historial de versions d'un Tut.
 */
class ViewModelHistoric @AssistedInject constructor(
    @Assisted private val compte: Compte,
    @Assisted private val idTut: String,
    fabricaClients: FabricaClientsAPI,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Created once from the assisted account, so every reload uses the same client.
     */
    private val client: ClientAPI = fabricaClients.per(compte)

    /**
     * Starts as Carregant, so observers see loading before the first request ends; only this class
     * writes it, and estat is the read-only view.
     */
    private val estatIntern = MutableStateFlow<EstatHistoric>(EstatHistoric.Carregant)
    val estat: StateFlow<EstatHistoric> = estatIntern.asStateFlow()

    init {
        // Loading begins at construction, so the screen does not need to trigger it.
        carrega()
    }

    fun carrega() {
        // Runs in viewModelScope, so a pending request is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // Resetting first lets a retry after an error show loading again.
            estatIntern.value = EstatHistoric.Carregant
            try {
                // For a received list [A, B, C], A is flagged true and the others false, and
                // reversing gives [C, B, A], so the current version ends up last.
                val tuts = client.historicDelTut(idTut)
                // El primer elemento de la lista recibida se marca como la
                // versión actual; después se invierte el orden.
                estatIntern.value = EstatHistoric.Mostrant(
                    tuts.mapIndexed { i, tut -> VersioDeTut(tut, i == 0) }.reversed(),
                )
            } catch (ce: CancellationException) {
                // Excepción de control de las corrutinas: siempre se relanza.
                throw ce
            } catch (e: ErrorAPI.LimitSuperat) {
                // A rate-limit error shows the generic message and also carries e.reinici, which
                // other failures leave out.
                estatIntern.value = EstatHistoric.Error(
                    context.getString(R.string.historic_error),
                    e.reinici,
                )
            } catch (e: Exception) {
                // Other failures show their own message, falling back to the generic text when it
                // is null.
                estatIntern.value = EstatHistoric.Error(
                    e.message ?: context.getString(R.string.historic_error),
                )
            }
        }
    }

    /**
     * Callers supply the account and Tut id here, while Hilt injects the client factory and
     * context.
     */
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte, idTut: String): ViewModelHistoric
    }
}
