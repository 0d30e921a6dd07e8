/*
 * Holds ViewModelNotificacions's fully qualified name as a string, matching the LazyClassKey on
 * BindsModule.bind.
 */
package cat.spla.tuts.funcionalitats.notificacions;

public final class ViewModelNotificacions_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelNotificacions keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.notificacions.ViewModelNotificacions";
}
