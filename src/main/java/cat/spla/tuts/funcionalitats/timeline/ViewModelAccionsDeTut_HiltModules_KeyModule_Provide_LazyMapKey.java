/*
 * Supplies the same string key for the key-set entry; it must equal ViewModelAccionsDeTut's fully
 * qualified name.
 */
package cat.spla.tuts.funcionalitats.timeline;

public final class ViewModelAccionsDeTut_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelAccionsDeTut keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.timeline.ViewModelAccionsDeTut";
}
