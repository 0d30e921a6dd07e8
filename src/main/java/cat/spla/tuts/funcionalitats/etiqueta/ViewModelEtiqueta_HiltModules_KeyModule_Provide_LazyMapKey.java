/*
 * Gives the name under which KeyModule's lazy class key refers to ViewModelEtiqueta.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

public final class ViewModelEtiqueta_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelEtiqueta keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.etiqueta.ViewModelEtiqueta";
}
