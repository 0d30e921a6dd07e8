package cat.spla.tuts.funcionalitats.autenticacio

import cat.spla.tuts.sistema.xarxa.models.ConfiguracioInstancia
import cat.spla.tuts.sistema.xarxa.models.TermesDeServei

/**
 * L'estat del flux de registre: el pas en què ens trobem i tot el que l'usuari
 * ha anat escrivint.
 */
data class EstatRegistre(
    val instancia: String = "",
    val carregant: Boolean = true,
    val errorCarrega: String? = null,
    val configuracio: ConfiguracioInstancia? = null,
    val termes: TermesDeServei? = null,
    val pas: PasDeRegistre = PasDeRegistre.NORMES,
    // Les dades del compte.
    val nomUsuari: String = "",
    val correu: String = "",
    val contrasenya: String = "",
    val confirmacio: String = "",
    val edat: String = "",
    val motiu: String = "",
    val registrant: Boolean = false,
    val reenviant: Boolean = false,
    val correuReenviat: Boolean = false,
    /** Quants intents han acabat sense confirmació. */
    val intentsSenseSort: Int = 0,
    // El resultat.
    val confirmat: Boolean = false,
    val errorAccio: String? = null,
) {
    /**
     * Every registration rule reads as unset until configuracio and its registrations are loaded.
     */
    val edatMinima: Int? get() = configuracio?.registrations?.edatMinima
    val calMotiu: Boolean get() = configuracio?.registrations?.motiuNecessari == true
    val calAprovacio: Boolean get() = configuracio?.registrations?.aprovacioNecessaria == true
    /**
     * A blank url counts as no external address, so it does not block potRegistrar.
     */
    val adrecaExterna: String? get() =
        configuracio?.registrations?.url?.takeIf { it.isNotBlank() }
    /** Les inscripcions estan obertes i no cal fer-les en una adreça externa. */
    val potRegistrar: Boolean get() =
        configuracio?.registrations?.enabled == true && adrecaExterna == null

    val nomUsuariCorrecte: Boolean get() = nomDUsuariValid(nomUsuari)
    val correuCorrecte: Boolean get() = correuValid(correu)
    val contrasenyaCorrecta: Boolean get() = contrasenyaValida(contrasenya)
    /**
     * Two empty fields never match, so an untouched form fails this check.
     */
    val contrasenyesCoincideixen: Boolean get() =
        contrasenya.isNotEmpty() && contrasenya == confirmacio
    /**
     * With no minimum age, any text passes, even empty. With a minimum, the text must parse to
     * 1..130; for example, "17" fails a minimum of 18.
     */
    val edatCorrecta: Boolean get() =
        edatMinima == null || edatValida(edatEscrita(edat), edatMinima!!)
    /**
     * A reason is only checked when the instance requires one.
     */
    val motiuCorrecte: Boolean get() = !calMotiu || motiu.isNotBlank()
    /** Tots els camps del formulari són correctes. */
    val formulariValid: Boolean get() =
        nomUsuariCorrecte && correuCorrecte && contrasenyaCorrecta &&
            contrasenyesCoincideixen && edatCorrecta && motiuCorrecte
}
