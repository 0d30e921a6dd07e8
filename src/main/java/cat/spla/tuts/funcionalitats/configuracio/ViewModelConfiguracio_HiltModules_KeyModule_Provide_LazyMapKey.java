/*
 * Names the ViewModelConfiguracio class as a string key for the KeyModule map entry.
 */
package cat.spla.tuts.funcionalitats.configuracio;

public final class ViewModelConfiguracio_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelConfiguracio keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.configuracio.ViewModelConfiguracio";
}
