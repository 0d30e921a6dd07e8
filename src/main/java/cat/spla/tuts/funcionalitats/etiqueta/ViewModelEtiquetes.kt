/*
 * Drives a tag screen: one immutable state object lives in a private MutableStateFlow and is
 * exposed read-only, and every change writes a modified copy of it. Construction starts three
 * independent network loads and the collection of the account's saved tag lists. The section
 * helpers apply a change to just one section. Follow, unfollow, feature and unfeature calls mark a
 * key busy before the request and free it in a finally block, which ignores repeats while a
 * request is pending. Load failures go to the section's own error, and action or paging failures
 * go to the transient error. CancellationException is always rethrown, so cancelling
 * viewModelScope never shows as an error.
 */
package cat.spla.tuts.funcionalitats.etiqueta

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cat.spla.tuts.R
import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.ClientAPI
import cat.spla.tuts.sistema.xarxa.ErrorAPI
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.models.EtiquetaAmbUsos
import cat.spla.tuts.sistema.xarxa.models.EtiquetaDestacada
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Gestiona l'estat de la pantalla d'etiquetes. Els errors es tradueixen a [EstatEtiquetes.errorTransitori] o a l'error de
 * cada secció.
 */
class ViewModelEtiquetes @AssistedInject constructor(
    @Assisted private val compte: Compte,
    fabricaClients: FabricaClientsAPI,
    private val gestorLlistes: GestorLlistesDEtiquetes,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Assisted injection: the caller supplies the Compte and Hilt supplies the other dependencies.
     */
    @AssistedFactory
    interface Fabrica {
        fun crea(compte: Compte): ViewModelEtiquetes
    }

    /**
     * Built once per ViewModel from the account; every request in this class goes through this
     * client.
     */
    private val client: ClientAPI = fabricaClients.per(compte)

    /**
     * Every writer reads the current value and writes a copy, so an update rebuilds the whole
     * state rather than changing it in place.
     */
    private val estatIntern = MutableStateFlow(EstatEtiquetes())
    val estat: StateFlow<EstatEtiquetes> = estatIntern.asStateFlow()

    /** Cursor de la pàgina següent d'etiquetes seguides; `null` si no n'hi ha cap més. */
    private var seguentDeSeguides: String? = null

    /**
     * Each load launches its own coroutine, so the three requests run concurrently and init
     * returns before any of them finishes.
     */
    init {
        carregaTendencia()
        carregaSeguides()
        carregaDestacades()
        escoltaLlistes()
    }

    /** Tria quina secció es mira. */
    fun canviaPestanya(pestanya: PestanyaDEtiquetes) {
        estatIntern.value = estatIntern.value.copy(pestanya = pestanya)
    }

    /** Guarda el que s'ha escrit al camp de filtrar. */
    fun canviaFiltre(text: String) {
        estatIntern.value = estatIntern.value.copy(filtre = text)
    }

    /** Torna a demanar la secció que s'està mirant. */
    fun refresca() {
        // The lists tab has nothing to fetch, because its data comes from the flow collected in
        // escoltaLlistes.
        when (estatIntern.value.pestanya) {
            PestanyaDEtiquetes.TENDENCIA -> carregaTendencia()
            PestanyaDEtiquetes.SEGUINT -> carregaSeguides()
            PestanyaDEtiquetes.DESTACADES -> carregaDestacades()
            PestanyaDEtiquetes.LLISTES -> Unit
        }
    }

    /** Carrega (o recarrega) la llista d'etiquetes en tendència. */
    fun carregaTendencia() {
        viewModelScope.launch {
            // Clears the previous error but keeps the old elements, so stale content stays visible
            // while the reload runs.
            actualitzaTendencia { it.copy(carregant = true, error = null) }
            try {
                val etiquetes = client.tendenciesDEtiquetes(LIMIT_DE_TENDENCIES)
                actualitzaTendencia { it.copy(elements = etiquetes, carregant = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                actualitzaTendencia { it.copy(carregant = false, error = missatgeDe(e)) }
            }
        }
    }

    /** Carrega (o recarrega) la primera pàgina d'etiquetes seguides. */
    fun carregaSeguides() {
        viewModelScope.launch {
            actualitzaSeguint { it.copy(carregant = true, error = null) }
            try {
                val pagina = client.etiquetesSeguides()
                // The cursor is stored before the state update, and a null cursor marks the
                // section as finished.
                seguentDeSeguides = pagina.seguent
                actualitzaSeguint {
                    it.copy(elements = pagina.etiquetes, carregant = false, sHaAcabat = pagina.seguent == null)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                actualitzaSeguint { it.copy(carregant = false, error = missatgeDe(e)) }
            }
        }
    }

    /** Carrega la pàgina següent d'etiquetes seguides, sense repetir les que ja hi són. */
    fun carregaMesSeguides() {
        val actual = estatIntern.value.seguint
        // Skips the call while a page is loading or after the last page, so two page requests
        // cannot overlap.
        if (actual.carregantMes || actual.sHaAcabat) return
        // A null cursor means either no first page has arrived yet or the last page was reached,
        // so there is nothing to request.
        val seguent = seguentDeSeguides ?: return
        viewModelScope.launch {
            actualitzaSeguint { it.copy(carregantMes = true) }
            try {
                val pagina = client.etiquetesSeguides(seguent)
                seguentDeSeguides = pagina.seguent
                actualitzaSeguint { s ->
                    val nous = pagina.etiquetes.filter { nova -> s.elements.none { vella -> vella.name == nova.name } }
                    s.copy(elements = s.elements + nous, carregantMes = false, sHaAcabat = pagina.seguent == null)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Elements and cursor stay unchanged on failure, so the next call retries the same
                // page. The message goes to the transient error, not to the section's error.
                actualitzaSeguint { it.copy(carregantMes = false) }
                avisa(missatgeDe(e))
            }
        }
    }

    /** Segueix una etiqueta pel seu nom normalitzat. */
    fun segueixEtiqueta(nom: String) {
        // Both the busy key and the request use the normalized name, and an empty normalized name
        // is ignored.
        val normalitzat = nomDEtiquetaNormalitzat(nom)
        if (normalitzat.isEmpty() || estatIntern.value.ocupades.contains(normalitzat)) return
        viewModelScope.launch {
            ocupa(normalitzat)
            try {
                val etiqueta = client.segueixEtiqueta(normalitzat)
                // L'etiqueta es posa al cap de la llista sense tornar a demanar-la sencera, si no hi era ja.
                actualitzaSeguint { s ->
                    if (s.elements.none { it.name.equals(etiqueta.name, ignoreCase = true) }) {
                        s.copy(elements = listOf(EtiquetaAmbUsos(name = etiqueta.name)) + s.elements)
                    } else {
                        s
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                avisa(missatgeDe(e))
            } finally {
                allibera(normalitzat)
            }
        }
    }

    /** Deixa de seguir una etiqueta de la llista de seguides. */
    fun deixaDeSeguirEtiqueta(nom: String) {
        // The name is used as given, without normalization, both as the busy key and for the
        // exact-name removal below.
        if (estatIntern.value.ocupades.contains(nom)) return
        viewModelScope.launch {
            ocupa(nom)
            try {
                client.deixaDeSeguirEtiqueta(nom)
                // The entry is removed locally only after the server call returns without
                // throwing.
                actualitzaSeguint { s -> s.copy(elements = s.elements.filterNot { it.name == nom }) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                avisa(missatgeDe(e))
            } finally {
                allibera(nom)
            }
        }
    }

    /** Carrega (o recarrega) la llista d'etiquetes destacades del compte. */
    fun carregaDestacades() {
        viewModelScope.launch {
            actualitzaDestacades { it.copy(carregant = true, error = null) }
            try {
                val etiquetes = client.etiquetesDestacades()
                actualitzaDestacades { it.copy(elements = etiquetes, carregant = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                actualitzaDestacades { it.copy(carregant = false, error = missatgeDe(e)) }
            }
        }
    }

    /** Destaca una etiqueta pel seu nom normalitzat. */
    fun destacaEtiqueta(nom: String) {
        val normalitzat = nomDEtiquetaNormalitzat(nom)
        if (normalitzat.isEmpty() || estatIntern.value.ocupades.contains(normalitzat)) return
        viewModelScope.launch {
            ocupa(normalitzat)
            try {
                val etiqueta = client.destacaEtiqueta(normalitzat)
                actualitzaDestacades { s ->
                    if (s.elements.none { it.id == etiqueta.id }) s.copy(elements = listOf(etiqueta) + s.elements) else s
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                avisa(missatgeDe(e))
            } finally {
                allibera(normalitzat)
            }
        }
    }

    /** Treu l'etiqueta destacada amb aquest id de la llista del compte. */
    fun treuEtiquetaDestacada(id: String) {
        // Ids share the same busy set as tag names.
        if (estatIntern.value.ocupades.contains(id)) return
        viewModelScope.launch {
            ocupa(id)
            try {
                client.treuEtiquetaDestacada(id)
                actualitzaDestacades { s -> s.copy(elements = s.elements.filterNot { it.id == id }) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                avisa(missatgeDe(e))
            } finally {
                allibera(id)
            }
        }
    }

    /** Escolta les llistes d'etiquetes del compte i les posa a l'estat. */
    private fun escoltaLlistes() {
        viewModelScope.launch {
            // Each emission replaces the lists in the state, and collection lasts until
            // viewModelScope is cancelled.
            gestorLlistes.llistes(compte.id).collect { llistes ->
                estatIntern.value = estatIntern.value.copy(llistes = llistes)
            }
        }
    }

    /** Desa una llista d'etiquetes del compte. */
    fun desaLlista(llista: LlistaDEtiquetes) {
        viewModelScope.launch {
            try {
                // The state is not touched here; the lists on screen change only through the flow
                // collected in escoltaLlistes.
                gestorLlistes.desa(compte.id, llista)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                avisa(missatgeDe(e))
            }
        }
    }

    /** Esborra la llista amb aquest id del compte. */
    fun esborraLlista(id: String) {
        viewModelScope.launch {
            try {
                // As with saving, only failures reach the state directly, through the transient
                // error.
                gestorLlistes.esborra(compte.id, id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                avisa(missatgeDe(e))
            }
        }
    }

    /** Neteja el missatge d'error una vegada s'ha mostrat. */
    fun descartaError() {
        // Only the transient error is cleared; section errors are cleared by the next load of that
        // section.
        estatIntern.value = estatIntern.value.copy(errorTransitori = null)
    }

    private fun avisa(missatge: String) {
        // Overwrites any earlier unshown message, so only the latest one is kept.
        estatIntern.value = estatIntern.value.copy(errorTransitori = missatge)
    }

    private fun ocupa(clau: String) {
        // Marking a key busy also clears the transient error, so a message from an earlier action
        // does not stay up during a new one.
        estatIntern.value = estatIntern.value.copy(ocupades = estatIntern.value.ocupades + clau, errorTransitori = null)
    }

    private fun allibera(clau: String) {
        // Called from finally, so the key is freed after success, failure or cancellation alike.
        estatIntern.value = estatIntern.value.copy(ocupades = estatIntern.value.ocupades - clau)
    }

    /** Canvia la secció [estatIntern] de la tendència. */
    private fun actualitzaTendencia(canvi: (SeccioDEtiquetes<EtiquetaAmbUsos>) -> SeccioDEtiquetes<EtiquetaAmbUsos>) {
        // Reads the current section, applies the change and writes the whole state back.
        estatIntern.value = estatIntern.value.copy(tendencia = canvi(estatIntern.value.tendencia))
    }

    /** Canvia la secció [estatIntern] de les etiquetes seguides. */
    private fun actualitzaSeguint(canvi: (SeccioDEtiquetes<EtiquetaAmbUsos>) -> SeccioDEtiquetes<EtiquetaAmbUsos>) {
        estatIntern.value = estatIntern.value.copy(seguint = canvi(estatIntern.value.seguint))
    }

    /** Canvia la secció [estatIntern] de les etiquetes destacades. */
    private fun actualitzaDestacades(canvi: (SeccioDEtiquetes<EtiquetaDestacada>) -> SeccioDEtiquetes<EtiquetaDestacada>) {
        estatIntern.value = estatIntern.value.copy(destacades = canvi(estatIntern.value.destacades))
    }

    /**
     * An ErrorAPI message is shown as it is, falling back to the generic text when null. Any other
     * exception fills the detailed text with its class's simple name, for example "IOException".
     */
    private fun missatgeDe(e: Exception): String = when (e) {
        is ErrorAPI -> e.message ?: context.getString(R.string.error_generic)
        else -> context.getString(R.string.error_generic_amb_detall, e::class.simpleName)
    }

    /**
     * Passed as the limit to the trending request in carregaTendencia.
     */
    private companion object {
        /** Quantes etiquetes en demana la tendència. */
        const val LIMIT_DE_TENDENCIES = 20
    }
}
