/*
 * Supplies the string key for the bind entry; it must equal ViewModelPublicar's fully qualified
 * name.
 */
package cat.spla.tuts.funcionalitats.publicar;

public final class ViewModelPublicar_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelPublicar keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.publicar.ViewModelPublicar";
}
