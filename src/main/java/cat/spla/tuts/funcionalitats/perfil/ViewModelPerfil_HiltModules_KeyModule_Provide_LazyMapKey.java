/*
 * Holds the string class key for KeyModule's entry, and its typed field keeps ViewModelPerfil
 * referenced.
 */
package cat.spla.tuts.funcionalitats.perfil;

public final class ViewModelPerfil_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelPerfil keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.perfil.ViewModelPerfil";
}
