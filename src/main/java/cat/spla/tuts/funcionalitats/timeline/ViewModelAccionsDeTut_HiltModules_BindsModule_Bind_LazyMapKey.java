/*
 * Supplies the string key for the bind entry; it must equal ViewModelAccionsDeTut's fully
 * qualified name.
 */
package cat.spla.tuts.funcionalitats.timeline;

public final class ViewModelAccionsDeTut_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelAccionsDeTut keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.timeline.ViewModelAccionsDeTut";
}
