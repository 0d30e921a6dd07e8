/*
 * Holds the string class key for BindsModule's map entry, and its typed field keeps
 * ViewModelLlistaComptes referenced.
 */
package cat.spla.tuts.funcionalitats.perfil;

public final class ViewModelLlistaComptes_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelLlistaComptes keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.perfil.ViewModelLlistaComptes";
}
