/*
 * Gives the name under which BindsModule's lazy class key refers to ViewModelEtiquetes.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

public final class ViewModelEtiquetes_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelEtiquetes keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.etiqueta.ViewModelEtiquetes";
}
