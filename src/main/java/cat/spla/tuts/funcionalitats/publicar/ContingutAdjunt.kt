package cat.spla.tuts.funcionalitats.publicar

/**
 * Contingut adjunt a una publicació: o no hi ha res, o hi ha imatges (fins a
 * [Imatges.MAXIM_ABSOLUT]), o hi ha un àudio.
 */
sealed interface ContingutAdjunt {
    data object Cap : ContingutAdjunt

    data class Imatges(val elements: List<ImatgeAdjunta>) : ContingutAdjunt {
        companion object {
            const val MAXIM_ABSOLUT = 4
        }
    }

    /**
     * A single audio element; as its own variant it can never coexist with images.
     */
    data class Audio(val element: AudioAdjunt) : ContingutAdjunt
}
