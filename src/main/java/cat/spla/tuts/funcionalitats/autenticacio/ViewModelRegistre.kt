package cat.spla.tuts.funcionalitats.autenticacio

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.comptes.GestorComptes
import cat.spla.tuts.sistema.xarxa.ClientAutenticacio
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import cat.spla.tuts.sistema.xarxa.models.AplicacioRegistrada
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Fa tot el camí del registre: carrega la configuració de l'instància i què cal acceptar, registra
 * l'aplicació i en demana el testimoni de client, registra el compte i espera la confirmació del
 * correu; només aleshores el desa al gestor de comptes.
 *
 * Fins que el correu no s'ha confirmat el compte no existeix a la resta de l'app: les credencials
 * viuen només a memòria.
 */
@HiltViewModel(assistedFactory = ViewModelRegistre.Fabrica::class)
class ViewModelRegistre @AssistedInject constructor(
    @Assisted private val instancia: String,
    private val gestorComptes: GestorComptes,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val client = ClientAutenticacio(instancia)

    /** L'aplicació registrada a l'instància en carregar. */
    private var aplicacio: AplicacioRegistrada? = null

    /** El testimoni de client amb què es registra el compte. */
    private var testimoniDeClient: String? = null

    /** Les credencials del compte nou, mentre s'espera la confirmació del correu (només memòria). */
    private var credencialsDelCompte: CredencialsDeCompteNou? = null

    /** Evita encavalcar dues comprovacions de confirmació. */
    private var comprovant = false

    private val estatIntern = MutableStateFlow(EstatRegistre(instancia))
    val estat: StateFlow<EstatRegistre> = estatIntern.asStateFlow()

    init {
        carrega()
    }

    /**
     * Demana la configuració de l'instància i els termes (si n'hi ha), registra l'aplicació i en
     * demana el testimoni de client. Si alguna crida falla es mostra com a error de càrrega.
     */
    fun carrega() {
        viewModelScope.launch {
            // Clearing errorCarrega lets a retry through carrega() hide the previous failure while
            // it loads.
            estatIntern.value = estatIntern.value.copy(carregant = true, errorCarrega = null)
            try {
                // These calls run in order and the first failure stops the rest. The client token
                // needs the clientId and clientSecret of the app registered just before. If only
                // the token call fails, aplicacio stays set but testimoniDeClient stays null, and
                // registra then refuses to proceed.
                val configuracio = client.instancia()
                val terms = client.termesDeServei()
                val app = client.registraAplicacio()
                aplicacio = app
                val testimoni = client.testimoniDeClient(app.clientId, app.clientSecret)
                testimoniDeClient = testimoni.testimoniAcces
                estatIntern.value = estatIntern.value.copy(
                    carregant = false,
                    configuracio = configuracio,
                    // Sense termes vigents (o amb termes buits) el pas de termes es salta.
                    termes = terms?.takeIf { it.effective && it.content.isNotBlank() }
                )
            } catch (e: CancellationException) {
                // Rethrowing cancellation lets clearing the ViewModel stop this work instead of
                // showing it as a load error.
                throw e
            } catch (e: Exception) {
                estatIntern.value = estatIntern.value.copy(carregant = false, errorCarrega = e.missatgeDe())
            }
        }
    }

    fun canviaNomUsuari(valor: String) {
        // Username and email are trimmed, but the password and its confirmation are stored exactly
        // as typed, so spaces count.
        estatIntern.value = estatIntern.value.copy(nomUsuari = valor.trim(), errorAccio = null)
    }

    fun canviaCorreu(valor: String) {
        estatIntern.value = estatIntern.value.copy(correu = valor.trim(), errorAccio = null)
    }

    fun canviaContrasenya(valor: String) {
        estatIntern.value = estatIntern.value.copy(contrasenya = valor, errorAccio = null)
    }

    fun canviaConfirmacio(valor: String) {
        estatIntern.value = estatIntern.value.copy(confirmacio = valor, errorAccio = null)
    }

    /** L'edat només admet xifres, fins a tres. */
    fun canviaEdat(valor: String) {
        val estat = estatIntern.value
        // For example, "1a2b34" keeps only the digits "1234", and take(3) leaves "123".
        estatIntern.value = estat.copy(edat = valor.filter { it.isDigit() }.take(3), errorAccio = null)
    }

    fun canviaMotiu(valor: String) {
        estatIntern.value = estatIntern.value.copy(motiu = valor, errorAccio = null)
    }

    fun vesA(pas: PasDeRegistre) {
        estatIntern.value = estatIntern.value.copy(pas = pas, errorAccio = null)
    }

    /**
     * Comprova si el correu ja s'ha confirmat. Si ho està, verifica les credencials, desa el compte
     * al gestor i marca el registre com a confirmat; si encara no, compta un intent sense sort.
     * Els errors s'ignoren: la comprovació es pot tornar a fer.
     */
    fun comprovaConfirmacio() {
        val credencials = credencialsDelCompte ?: return
        // This guard stops an in-flight check from being doubled. It also stops checks once the
        // account is saved. The flag is cleared in finally, so a failed check can be retried.
        if (estatIntern.value.confirmat || comprovant) return
        comprovant = true
        viewModelScope.launch {
            try {
                if (client.correuConfirmat(credencials.testimoniAcces)) {
                    val usuari = client.verificaCredencials(credencials.testimoniAcces)
                    val compte = Compte(
                        Compte.identificador(instancia, usuari.id),
                        instancia,
                        usuari.id,
                        usuari.username,
                        usuari.acct,
                        usuari.avatar
                    )
                    gestorComptes.afegeix(
                        compte,
                        credencials.testimoniAcces,
                        credencials.clientId,
                        credencials.clientSecret
                    )
                    // confirmat is set only after the account is saved. If verification or saving
                    // throws, the state stays unconfirmed and the check can run again.
                    estatIntern.value = estatIntern.value.copy(confirmat = true)
                } else {
                    // The count grows only on a real "not yet" answer. Errors leave it unchanged.
                    // reiniciaSiCal sets it back to 0.
                    estatIntern.value = estatIntern.value.copy(intentsSenseSort = estatIntern.value.intentsSenseSort + 1)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // La comprovació no és crítica: es pot tornar a fer.
            } finally {
                comprovant = false
            }
        }
    }

    /**
     * Reenvia el correu de confirmació, opcionalment a una adreça nova, que passa a ser la del
     * formulari.
     */
    fun reenviaCorreu(correuNou: String? = null) {
        val credencials = credencialsDelCompte ?: return
        if (estatIntern.value.reenviant) return
        viewModelScope.launch {
            estatIntern.value = estatIntern.value.copy(reenviant = true, errorAccio = null)
            try {
                client.reenviaConfirmacio(credencials.testimoniAcces, correuNou)
                // The form email changes only after the server accepts the resend. With null, the
                // current address is kept.
                estatIntern.value = estatIntern.value.copy(
                    reenviant = false,
                    correuReenviat = true,
                    correu = correuNou ?: estatIntern.value.correu
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                estatIntern.value = estatIntern.value.copy(reenviant = false, errorAccio = e.missatgeDe())
            }
        }
    }

    /**
     * Si s'està al pas de confirmació, torna al pas de les normes i buida les dades del formulari
     * i l'estat del registre.
     */
    fun reiniciaSiCal() {
        if (estatIntern.value.pas != PasDeRegistre.CONFIRMACIO) return
        estatIntern.value = estatIntern.value.copy(
            pas = PasDeRegistre.NORMES,
            nomUsuari = "",
            correu = "",
            contrasenya = "",
            confirmacio = "",
            edat = "",
            motiu = "",
            registrant = false,
            reenviant = false,
            correuReenviat = false,
            intentsSenseSort = 0,
            errorAccio = null
        )
    }

    fun acceptaLesNormes() {
        // termes is non-null only when carrega found effective, non-blank terms. Otherwise the
        // terms step is skipped.
        vesA(if (estatIntern.value.termes != null) PasDeRegistre.TERMES else PasDeRegistre.FORMULARI)
    }

    /** Registra el compte i passa a esperar la confirmació del correu. */
    fun registra() {
        val estat = estatIntern.value
        if (!estat.formulariValid || estat.registrant) return
        val testimoni = testimoniDeClient
        if (testimoni == null) {
            // With no client token (load failed or not finished), no request is sent and the error
            // is shown instead.
            estatIntern.value = estat.copy(errorAccio = context.getString(R.string.registre_sense_permis))
            return
        }
        viewModelScope.launch {
            // Everything sent below comes from the snapshot taken when registra was called. Edits
            // made after that are not sent.
            estatIntern.value = estat.copy(registrant = true, errorAccio = null)
            try {
                // Only the language code is sent, for example "ca", not the region.
                val idioma = Locale.getDefault().language
                // Només s'envia la data de naixement si hi ha edat mínima; es deriva de l'edat escrita.
                val dataDeNaixement = if (estat.edatMinima != null) {
                    // If the written age cannot be used, the birth date goes out as null even when
                    // a minimum age applies.
                    edatEscrita(estat.edat)?.let { dataDeNaixementDeLEdat(it, LocalDate.now()) }
                        ?.format(DateTimeFormatter.ISO_LOCAL_DATE)
                } else null
                val resposta = client.registraCompte(
                    testimoni,
                    estat.nomUsuari,
                    estat.correu,
                    estat.contrasenya,
                    idioma,
                    dataDeNaixement,
                    estat.motiu.takeIf { estat.calMotiu && it.isNotBlank() }
                )
                // Encara no hi ha compte a la resta de l'app: aquestes credencials només viuen a memòria.
                credencialsDelCompte = CredencialsDeCompteNou(
                    testimoniAcces = resposta.testimoniAcces,
                    clientId = aplicacio?.clientId.orEmpty(),
                    clientSecret = aplicacio?.clientSecret.orEmpty()
                )
                estatIntern.value = estatIntern.value.copy(pas = PasDeRegistre.CONFIRMACIO, registrant = false)
                // Potser el correu ja està confirmat: es comprova de seguida.
                comprovaConfirmacio()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                estatIntern.value = estatIntern.value.copy(registrant = false, errorAccio = e.missatgeDe())
            }
        }
    }

    /**
     * Els errors de camp del servidor es tradueixen un per línia; si no n'hi ha, es fa servir el
     * missatge de l'error o, per a les fallades que no són de l'API, el nom del tipus.
     */
    private fun Exception.missatgeDe(): String {
        if (this is ErrorAPI.DelServidor) {
            val errors = errorsDeRegistre(cos)
            if (errors.isNotEmpty()) {
                // Each field error becomes one line. For example, a taken username plus a short
                // password gives two lines joined by "\n".
                return errors.joinToString("\n") { it.enCatala() }
            }
        }
        return when (this) {
            is ErrorAPI -> message ?: context.getString(R.string.error_generic)
            else -> context.getString(R.string.error_generic_amb_detall, this::class.simpleName)
        }
    }

    /**
     * Tradueix un camp+codi d'error; si no hi ha cadena pròpia, diu quin camp és i la descripció
     * que dona el servidor.
     */
    private fun ErrorDeCamp.enCatala(): String {
        // Matching is on the (field, code) pair, so the same code maps to different messages for
        // different fields.
        val recurs = when (camp to codi) {
            "username" to "ERR_TAKEN" -> R.string.registre_error_usuari_agafat
            "username" to "ERR_RESERVED" -> R.string.registre_error_usuari_reservat
            "username" to "ERR_INVALID" -> R.string.registre_error_usuari_invalid
            "username" to "ERR_TOO_LONG" -> R.string.registre_error_usuari_llarg
            "username" to "ERR_BLANK" -> R.string.registre_error_usuari_buit
            "email" to "ERR_TAKEN" -> R.string.registre_error_correu_agafat
            "email" to "ERR_BLOCKED" -> R.string.registre_error_correu_blocat
            "email" to "ERR_UNREACHABLE" -> R.string.registre_error_correu_inabastable
            "email" to "ERR_INVALID" -> R.string.registre_error_correu_invalid
            "email" to "ERR_BLANK" -> R.string.registre_error_correu_buit
            "password" to "ERR_TOO_SHORT" -> R.string.registre_error_contrasenya_curta
            "password" to "ERR_BLANK" -> R.string.registre_error_contrasenya_buida
            "agreement" to "ERR_ACCEPTED" -> R.string.registre_error_normes
            "reason" to "ERR_BLANK" -> R.string.registre_error_motiu_buit
            "date_of_birth" to "ERR_INVALID" -> R.string.registre_error_edat_invalida
            "date_of_birth" to "ERR_BLANK" -> R.string.registre_error_edat_buida
            "locale" to "ERR_INCLUSION" -> R.string.registre_error_idioma
            else -> null
        }
        // Any pair not listed falls back to a message built from the field name and the server's
        // own description.
        return recurs?.let { context.getString(it) }
            ?: context.getString(R.string.registre_error_altre, nomDelCamp(camp), descripcio)
    }

    /**
     * An unknown field name is shown as the server sent it.
     */
    private fun nomDelCamp(camp: String): String = when (camp) {
        "username" -> context.getString(R.string.registre_camp_usuari)
        "email" -> context.getString(R.string.registre_camp_correu)
        "password" -> context.getString(R.string.registre_camp_contrasenya)
        "agreement" -> context.getString(R.string.registre_camp_normes)
        "reason" -> context.getString(R.string.registre_camp_motiu)
        "date_of_birth" -> context.getString(R.string.registre_camp_edat)
        "locale" -> context.getString(R.string.registre_camp_idioma)
        else -> camp
    }

    /**
     * The instance is known only at runtime, so it is supplied through this factory rather than
     * injected.
     */
    @AssistedFactory
    interface Fabrica {
        fun crea(instancia: String): ViewModelRegistre
    }
}
