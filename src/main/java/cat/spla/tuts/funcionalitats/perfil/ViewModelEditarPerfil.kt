package cat.spla.tuts.funcionalitats.perfil

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.comptes.GestorComptes
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.FitxerAPujar
import cat.spla.tuts.sistema.xarxa.models.CampDePerfil
import cat.spla.tuts.sistema.xarxa.models.CompteRemot
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de l'edició del perfil d'un compte.
 *
 * Carrega les credencials del compte amb [cat.spla.tuts.sistema.xarxa.ClientAPI.credencials]
 * i les transforma en esborranys editables. L'estat passa per
 * [EstatEditarPerfil.Carregant], [EstatEditarPerfil.Editant], que conté les dades i es
 * substitueix per una còpia a cada canvi, i [EstatEditarPerfil.Error].
 *
 * En desar, envia les dades amb [cat.spla.tuts.sistema.xarxa.ClientAPI.actualitzaPerfil].
 * L'avatar i la capçalera s'hi inclouen només si l'usuari n'ha triat un de nou.
 *
 * Els textos de la biografia i dels camps passen per [ambSaltsNormals] en carregar-los.
 */
class ViewModelEditarPerfil @AssistedInject constructor(
    @Assisted private val compte: Compte,
    fabrica: FabricaClientsAPI,
    private val gestorComptes: GestorComptes,
    @param:ApplicationContext private val context: Context,
) : ViewModel() {
    /** Client de l'API per al [compte]. */
    private val client = fabrica.per(compte)

    private val estatIntern = MutableStateFlow<EstatEditarPerfil>(EstatEditarPerfil.Carregant)
    val estat = estatIntern.asStateFlow()

    /**
     * Vertader un cop el perfil nou és ja al servidor i les dades del compte s'han
     * actualitzat al gestor.
     */
    private val desatIntern = MutableStateFlow(false)
    val desat = desatIntern.asStateFlow()

    init {
        carrega()
    }

    /** Demana al servidor les credencials del compte i en fa els esborranys. */
    fun carrega() {
        viewModelScope.launch {
            // A reload replaces the editing state, so unsaved edits and chosen images are dropped.
            estatIntern.value = EstatEditarPerfil.Carregant
            try {
                mostra(client.credencials())
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the screen is not shown as a load
                // error.
                throw e
            } catch (e: Exception) {
                estatIntern.value = EstatEditarPerfil.Error(missatgeDe(e))
            }
        }
    }

    /** Transforma les credencials de l'usuari en l'estat editable. */
    private fun mostra(remot: CompteRemot) {
        // Sense `source`, la biografia i els camps queden buits.
        val source = remot.source
        estatIntern.value = EstatEditarPerfil.Editant(
            nomVisible = remot.nomVisible.orEmpty(),
            biografia = ambSaltsNormals(source?.note.orEmpty()),
            camps = source?.fields.orEmpty().map { camp ->
                CampEditable(ambSaltsNormals(camp.name), ambSaltsNormals(camp.value))
            },
            avatarActual = remot.avatar,
            banerActual = remot.banner,
        )
    }

    /** Canvia el nom visible. */
    fun canviaNom(nou: String) {
        edita { it.copy(nomVisible = nou) }
    }

    /** Fa el mateix amb la biografia. */
    fun canviaBiografia(nova: String) {
        edita { it.copy(biografia = nova) }
    }

    /** Reemplaça el [index]è camp editable amb [nom] i [valor], si existeix. */
    fun canviaCamp(index: Int, nom: String, valor: String) {
        edita { estat ->
            val camps = estat.camps.toMutableList()
            // An out-of-range index leaves the list unchanged.
            if (index in camps.indices) camps[index] = CampEditable(nom, valor)
            estat.copy(camps = camps)
        }
    }

    /** Afegeix un camp en blanc al final de la taula, si encara hi cap. */
    fun afegeixCamp() {
        edita { estat ->
            if (estat.potAfegirCamp) estat.copy(camps = estat.camps + CampEditable())
            else estat
        }
    }

    /** Treu el [index]è camp de la taula. */
    fun treuCamp(index: Int) {
        // An out-of-range index removes nothing.
        edita { estat -> estat.copy(camps = estat.camps.filterIndexed { i, _ -> i != index }) }
    }

    /** Substitueix l'avatar per la imatge que l'usuari acaba de triar. */
    fun triaAvatar(uri: String?) {
        edita { it.copy(avatarTriat = uri) }
    }

    /** Fa el mateix amb la imatge de capçalera. */
    fun triaBaner(uri: String?) {
        edita { it.copy(banerTriat = uri) }
    }

    /**
     * Envia tota la informació al servidor.
     *
     * S'atura si ja hi ha un desat en curs o si no hi ha cap perfil carregat.
     *
     * Si va bé, actualitza el nom i l'avatar del [compte] al [GestorComptes] i marca
     * [desat]; si falla, posa el missatge d'error a l'estat actual, o passa a
     * [EstatEditarPerfil.Error] si ja no s'està editant.
     */
    fun desa() {
        // A save only starts from the editing state; before the profile loads, or after an error,
        // this does nothing.
        val estat = estatIntern.value as? EstatEditarPerfil.Editant ?: return
        // The flag is set synchronously before launching, so a second tap while the request is in
        // flight returns here instead of sending twice.
        if (estat.desant) return
        estatIntern.value = estat.copy(desant = true, errorTransitori = null)

        viewModelScope.launch {
            try {
                // This sends the snapshot taken at 141; edits made while the request runs stay on
                // screen but are not sent.
                val actualitzat = client.actualitzaPerfil(
                    nomVisible = estat.nomVisible,
                    biografia = estat.biografia,
                    camps = estat.camps
                        .filterNot { it.nom.isBlank() && it.valor.isBlank() }
                        .map { CampDePerfil(it.nom, it.valor) },
                    avatar = estat.avatarTriat?.let { fitxerDe(it, "avatar") },
                    baner = estat.banerTriat?.let { fitxerDe(it, "baner") },
                )
                gestorComptes.actualitzaDades(
                    compteID = compte.id,
                    username = actualitzat.username,
                    avatarURL = actualitzat.avatar,
                )
                // This is set only after both the server call and the local account update
                // succeed.
                desatIntern.value = true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // L'estat actual, no `estat`: pot haver canviat mentre es desava.
                val actual = estatIntern.value as? EstatEditarPerfil.Editant ?: run {
                    estatIntern.value = EstatEditarPerfil.Error(missatgeDe(e))
                    return@launch
                }
                // Clearing `desant` lets the user retry, and the typed data is kept.
                estatIntern.value = actual.copy(desant = false, errorTransitori = missatgeDe(e))
            }
        }
    }

    /**
     * Converteix la imatge triada a un [FitxerAPujar], amb les metadades i la capacitat
     * de llegir-la una altra vegada.
     */
    private fun fitxerDe(uri: String, nom: String): FitxerAPujar {
        val uriImatge = Uri.parse(uri)
        val resolver = context.contentResolver
        // This runs inside the save's try block, so a URI that can't be opened ends as an error
        // message instead of a crash.
        return FitxerAPujar(
            nomFitxer = nom,
            tipusMime = resolver.getType(uriImatge) ?: "application/octet-stream",
            mida = resolver.openAssetFileDescriptor(uriImatge, "r")?.use { it.length }
                ?: -1L,
            obreFluxe = {
                resolver.openInputStream(uriImatge)
                    ?: error(context.getString(R.string.publicar_imatge_illegible))
            },
        )
    }

    /** Aplica [canvi] a l'estat si ja hi ha un perfil carregat. */
    private fun edita(canvi: (EstatEditarPerfil.Editant) -> EstatEditarPerfil.Editant) {
        // Changes before the profile loads, or after an error, are dropped.
        val estat = estatIntern.value as? EstatEditarPerfil.Editant ?: return
        estatIntern.value = canvi(estat)
    }

    /** Missatge a mostrar per la pantalla, amb un últim recurs, per a l'error `e`. */
    private fun missatgeDe(e: Exception): String =
        e.message ?: context.getString(R.string.perfil_edita_error)

    /** Fàbrica assistida que crea aquest ViewModel per a un compte. */
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte): ViewModelEditarPerfil
    }
}

/** Canvia U+2028 i U+2029 per un salt de línia. */
private fun ambSaltsNormals(text: String): String =
    text.replace('\u2028', '\n').replace('\u2029', '\n')
