package cat.spla.tuts.funcionalitats.autenticacio

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.comptes.GestorComptes
import cat.spla.tuts.sistema.xarxa.ClientAutenticacio
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Connecta un compte nou: registra l'aplicació al servidor de la instància, obre el navegador a
 * l'autorització, rep el retorn, intercanvia el codi per un testimoni, verifica les credencials i
 * afegeix el compte amb el testimoni, el `clientId` i el `clientSecret` del registre.
 */
@HiltViewModel
class ViewModelAutenticacio @Inject constructor(
    private val gestorComptes: GestorComptes,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val estatIntern = MutableStateFlow<EstatAutenticacio>(EstatAutenticacio.Repos)
    val estat: StateFlow<EstatAutenticacio> = estatIntern.asStateFlow()

    /**
     * A buffered channel lets the URL be sent before the screen starts collecting without
     * suspending the coroutine, and each URL reaches only one collector, once.
     */
    private val obreNavegador = Channel<String>(Channel.BUFFERED)

    /** URLs que cal obrir al navegador. */
    val urlsAObrir: Flow<String> = obreNavegador.receiveAsFlow()

    /**
     * Dades de l'autorització en curs, guardades entre l'obertura del navegador i el retorn.
     * No es desen enlloc: si el procés mor, es perden i cal tornar a començar.
     */
    private var pendent: AutoritzacioPendent? = null

    fun inicia(instanciaEscrita: String) {
        val instancia = netejaInstancia(instanciaEscrita)
        if (instancia.isBlank()) {
            estatIntern.value = EstatAutenticacio.Error(context.getString(R.string.auth_falta_servidor))
            return
        }
        viewModelScope.launch {
            try {
                estatIntern.value = EstatAutenticacio.Preparant
                val client = ClientAutenticacio(instancia)

                val registre = client.registraAplicacio()
                val autoritzacio = client.preparaAutoritzacio(registre.clientId)

                // Stored before the URL is sent, so a return that arrives once the browser opens
                // always finds the request it belongs to.
                pendent = AutoritzacioPendent(
                    instancia = instancia,
                    clientId = registre.clientId,
                    clientSecret = registre.clientSecret,
                    verificador = autoritzacio.verificador,
                    estat = autoritzacio.estat,
                )
                estatIntern.value = EstatAutenticacio.EsperantAutoritzacio
                obreNavegador.send(autoritzacio.url)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope ends the coroutine instead of being
                // shown as a failure by the handler below.
                throw e
            } catch (e: Exception) {
                estatIntern.value = EstatAutenticacio.Error(missatgeDe(e))
            }
        }
    }

    /**
     * Processa la URI de retorn de l'autorització. Retorna si l'ha acceptada: només les URI que
     * comencen per [ClientAutenticacio.URI_RETORN].
     */
    fun processaRedireccioOAuth(uri: Uri): Boolean {
        if (!uri.toString().startsWith(ClientAutenticacio.URI_RETORN)) return false
        val codi = uri.getQueryParameter("code")
        val indicatError = uri.getQueryParameter("error")

        // Sense codi ni error: és un enllaç de confirmació del compte.
        if (codi == null && indicatError == null) {
            estatIntern.value = EstatAutenticacio.CompteConfirmat
            return true
        }

        val p = pendent
        // This happens after process death or after reinicia(), because the pending data lives
        // only in memory.
        if (p == null) {
            estatIntern.value = EstatAutenticacio.Error(context.getString(R.string.auth_autoritzacio_perduda))
            return true
        }
        // A reported error is handled before the state check, so a denial is shown even when the
        // state does not match.
        if (indicatError != null) {
            pendent = null
            estatIntern.value = EstatAutenticacio.Error(
                uri.getQueryParameter("error_description")
                    ?: context.getString(R.string.auth_autoritzacio_denegada),
            )
            return true
        }

        val estatRebut = uri.getQueryParameter("state")
        // A missing code or a state that differs from the stored one is rejected, and the pending
        // request is dropped so a new start is needed.
        if (codi == null || estatRebut != p.estat) {
            // El codi ha de venir amb l'estat de la sol·licitud pendent.
            pendent = null
            estatIntern.value = EstatAutenticacio.Error(context.getString(R.string.auth_resposta_invalida))
            return true
        }

        viewModelScope.launch {
            try {
                estatIntern.value = EstatAutenticacio.Connectant
                val client = ClientAutenticacio(p.instancia)
                val testimoni = client.intercanviaCodi(p.clientId, p.clientSecret, codi, p.verificador)
                val remot = client.verificaCredencials(testimoni.testimoniAcces)

                gestorComptes.afegeix(
                    Compte(
                        id = Compte.identificador(p.instancia, remot.id),
                        instancia = p.instancia,
                        accountId = remot.id,
                        username = remot.username,
                        acct = remot.acct,
                        avatarURL = remot.avatar,
                    ),
                    testimoniAcces = testimoni.testimoniAcces,
                    clientId = p.clientId,
                    clientSecret = p.clientSecret,
                )
                // Cleared only after the account is added; on failure the catch clears it too.
                pendent = null
                estatIntern.value = EstatAutenticacio.Connectat(remot.acct)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                pendent = null
                estatIntern.value = EstatAutenticacio.Error(missatgeDe(e))
            }
        }
        return true
    }

    fun reinicia() {
        pendent = null
        estatIntern.value = EstatAutenticacio.Repos
    }

    /**
     * ErrorAPI messages are shown as is, while other exceptions show only their class name.
     */
    private fun missatgeDe(e: Exception): String = when (e) {
        is ErrorAPI -> e.message ?: context.getString(R.string.error_generic)
        else -> context.getString(R.string.error_generic_amb_detall, e::class.simpleName)
    }
}

/** Deixa només el nom de la instància: sense espais, esquema, barres finals ni camí. */
fun netejaInstancia(escrit: String): String =
    escrit.trim()
        .removePrefix("https://")
        .removePrefix("http://")
        .trimEnd('/')
        .substringBefore('/')
