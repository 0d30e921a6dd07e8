/*
 * Names the ViewModelCerca class as a string key for the BindsModule map entry.
 */
package cat.spla.tuts.funcionalitats.cerca;

public final class ViewModelCerca_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelCerca keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.cerca.ViewModelCerca";
}
