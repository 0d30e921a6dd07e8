package cat.spla.tuts.funcionalitats.publicar

/**
 * Una imatge adjuntada al compositor. [uri] apunta al fitxer local; [idLocal] és la seva clau
 * a la llista i [idRemot] l'identificador que torna el servidor un cop pujada.
 */
data class ImatgeAdjunta(
    val idLocal: String,
    val uri: String,
    val idRemot: String? = null,
    val textAlternatiu: String = "",
    val pujant: Boolean = false,
    val error: String? = null,
)
