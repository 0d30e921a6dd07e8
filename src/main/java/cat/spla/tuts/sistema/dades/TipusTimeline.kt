/*
 * Timeline types, each with a string key kept in clau.
 */
package cat.spla.tuts.sistema.dades

enum class TipusTimeline(val clau: String) {
  CASA("inici"),
  LOCAL("local"),
  FEDERADA("federada");
}
