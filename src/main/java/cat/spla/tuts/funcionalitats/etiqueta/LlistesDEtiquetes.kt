package cat.spla.tuts.funcionalitats.etiqueta

import cat.spla.tuts.sistema.xarxa.models.FiltresDEtiqueta
import java.util.UUID

/** Nova llista de preferències buida amb un identificador aleatori i camps per defecte. */
fun llistaDEtiquetesNova(): LlistaDEtiquetes =
    LlistaDEtiquetes(
        id = UUID.randomUUID().toString(),
        titol = "",
        etiquetaPrimaria = "",
        filtres = FiltresDEtiqueta(),
    )

/**
 * Normalitza un nom d'etiqueta introduït per l'usuari: el retorna en minúscules, sense espais
 * laterals i sense el símbol `#` inicial. Així «#Trench» i «trench» designen la mateixa etiqueta.
 */
fun nomDEtiquetaNormalitzat(text: String): String =
    text.trim().removePrefix("#").trim().lowercase()
