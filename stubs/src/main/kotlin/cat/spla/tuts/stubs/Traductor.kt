// Stand-in for the Mastodon-API server used by the app's tests and start command:
// a word-by-word glossary "translator" (ca <-> en, ca <-> es; en <-> es through ca).
package cat.spla.tuts.stubs

object Traductor {
    private val CA_EN = mapOf(
        "hola" to "hello", "bon" to "good", "bona" to "good", "dia" to "day", "nit" to "night", "avui" to "today",
        "fa" to "is", "sol" to "sunny", "i" to "and", "el" to "the", "la" to "the", "els" to "the", "les" to "the",
        "de" to "of", "del" to "of the", "un" to "a", "una" to "a", "molt" to "very", "gràcies" to "thanks",
        "quin" to "which", "quina" to "what", "és" to "is", "vostre" to "your", "plat" to "dish",
        "preferit" to "favourite", "fil" to "thread", "sobre" to "about", "interessant" to "interesting",
        "foto" to "photo", "concert" to "concert", "música" to "music", "nou" to "new", "nova" to "new",
        "mireu" to "look at", "amb" to "with", "per" to "for", "a" to "to", "en" to "in", "que" to "that",
        "no" to "not", "article" to "article", "text" to "text", "només" to "only", "seguidors" to "followers",
        "vens" to "are you coming", "dissabte" to "saturday", "previsió" to "forecast", "graus" to "degrees",
        "des" to "from", "aquí" to "here", "continua" to "continues", "parlem" to "we talk",
    )
    private val CA_ES = mapOf(
        "hola" to "hola", "bon" to "buen", "bona" to "buena", "dia" to "día", "nit" to "noche", "avui" to "hoy",
        "fa" to "hace", "sol" to "sol", "i" to "y", "el" to "el", "la" to "la", "els" to "los", "les" to "las",
        "de" to "de", "del" to "del", "un" to "un", "una" to "una", "molt" to "muy", "gràcies" to "gracias",
        "quin" to "cuál", "quina" to "qué", "és" to "es", "vostre" to "vuestro", "plat" to "plato",
        "preferit" to "preferido", "fil" to "hilo", "sobre" to "sobre", "interessant" to "interesante",
        "foto" to "foto", "concert" to "concierto", "música" to "música", "nou" to "nuevo", "nova" to "nueva",
        "mireu" to "mirad", "amb" to "con", "per" to "para", "a" to "a", "en" to "en", "que" to "que",
        "no" to "no", "només" to "solo", "seguidors" to "seguidores", "vens" to "vienes", "dissabte" to "sábado",
        "previsió" to "previsión", "graus" to "grados", "aquí" to "aquí", "parlem" to "hablamos",
    )
    private val glossaris: Map<Pair<String, String>, Map<String, String>> = mapOf(
        ("ca" to "en") to CA_EN, ("ca" to "es") to CA_ES,
        ("en" to "ca") to CA_EN.inverteix(), ("es" to "ca") to CA_ES.inverteix(),
    )

    private fun Map<String, String>.inverteix() =
        entries.filter { ' ' !in it.value }.reversed().associate { (k, v) -> v to k }

    /**
     * Only ca, en and es are handled, and en↔es goes through Catalan. An English or Spanish word
     * missing from the Catalan glossary therefore stays untranslated, and the translate route
     * refuses any other pair.
     */
    fun potTraduir(origen: String, desti: String) =
        origen != desti && ((origen to desti) in glossaris || (origen to "ca") in glossaris && ("ca" to desti) in glossaris)

    /** L'idioma amb més paraules al glossari. */
    fun detecta(text: String): String {
        val paraules = PARAULA.findAll(text.lowercase()).map { it.value }.toList()
        return listOf("ca" to CA_EN.keys, "en" to CA_EN.values.toSet(), "es" to CA_ES.values.toSet())
            .maxByOrNull { (_, vocab) -> paraules.count { it in vocab } }!!.first
    }

    fun tradueix(text: String, origen: String, desti: String): String {
        val directe = glossaris[origen to desti]
        if (directe == null) return tradueix(tradueix(text, origen, "ca"), "ca", desti)
        return TOKEN.replace(text) { m ->
            val w = m.value
            if (!w[0].isLetter()) return@replace w
            val t = directe[w.lowercase()] ?: return@replace w
            if (w[0].isUpperCase()) t.replaceFirstChar { it.uppercase() } else t
        }
    }

    private val PARAULA = Regex("""\p{L}+""")
    private val TOKEN = Regex("""https?://\S+|[#@][\p{L}\p{N}_@.:-]+|\p{L}+""")
}
