/*
 * Holds ViewModelLlistaDeTuts's fully qualified name as a string, matching the LazyClassKey on
 * KeyModule.provide.
 */
package cat.spla.tuts.funcionalitats.llistadetuts;

public final class ViewModelLlistaDeTuts_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelLlistaDeTuts keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.llistadetuts.ViewModelLlistaDeTuts";
}
