package cat.spla.tuts.funcionalitats.publicar

/**
 * La menció que el cursor toca en aquest moment. [consulta] és el que
 * l'usuari ha escrit, sense l'`@` inicial. El rang `[inici, fi)` és el que cal
 * substituir per [textAmbMencio] si n'escull una.
 */
data class MencioEnCurs(val inici: Int, val fi: Int, val consulta: String)
