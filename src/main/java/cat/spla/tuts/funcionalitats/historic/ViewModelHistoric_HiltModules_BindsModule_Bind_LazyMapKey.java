/*
 * Holds ViewModelHistoric's fully qualified name as a string, matching the LazyClassKey on
 * BindsModule.bind.
 */
package cat.spla.tuts.funcionalitats.historic;

public final class ViewModelHistoric_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelHistoric keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.historic.ViewModelHistoric";
}
