/*
 * Holds the string class key for KeyModule's entry, and its typed field keeps
 * ViewModelEditarPerfil referenced.
 */
package cat.spla.tuts.funcionalitats.perfil;

public final class ViewModelEditarPerfil_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelEditarPerfil keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.perfil.ViewModelEditarPerfil";
}
