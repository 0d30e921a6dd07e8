/*
 * Supplies the same string key for the key-set entry; it must equal ViewModelPublicar's fully
 * qualified name.
 */
package cat.spla.tuts.funcionalitats.publicar;

public final class ViewModelPublicar_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelPublicar keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.publicar.ViewModelPublicar";
}
