/*
 * Names the ViewModelConversa class as a string key for the BindsModule map entry.
 */
package cat.spla.tuts.funcionalitats.conversa;

public final class ViewModelConversa_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelConversa keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.conversa.ViewModelConversa";
}
