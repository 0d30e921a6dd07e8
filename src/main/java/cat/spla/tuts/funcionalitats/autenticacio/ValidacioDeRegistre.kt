package cat.spla.tuts.funcionalitats.autenticacio

import java.time.LocalDate

// Comprovacions locals que donen ajuda mentre l'usuari escriu.

private val FORMA_DE_NOM_USUARI = Regex("^[A-Za-z0-9_]{1,30}$")
private val FORMA_DE_CORREU = Regex("^[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+$")

/**
 * Allows 1 to 30 ASCII letters, digits or underscores, so an empty name fails.
 */
fun nomDUsuariValid(nom: String): Boolean = FORMA_DE_NOM_USUARI.matches(nom)

/**
 * Leading and trailing whitespace is ignored for this check.
 */
fun correuValid(correu: String): Boolean = FORMA_DE_CORREU.matches(correu.trim())

/** Com a mínim 8 caràcters. */
fun contrasenyaValida(contrasenya: String): Boolean = contrasenya.length >= 8

/** Cert si l'edat és coneguda i arriba al mínim. */
fun edatValida(edat: Int?, edatMinima: Int): Boolean = edat != null && edat >= edatMinima

/** Interpreta l'edat tecleada. Només les edats d'una persona. */
fun edatEscrita(text: String): Int? = text.trim().toIntOrNull()?.takeIf { it in 1..130 }

/**
 * Converteix una edat en una data de naixement, restant els anys al dia d'avui.
 */
fun dataDeNaixementDeLEdat(edat: Int, avui: LocalDate): LocalDate =
    avui.minusYears(edat.toLong())
