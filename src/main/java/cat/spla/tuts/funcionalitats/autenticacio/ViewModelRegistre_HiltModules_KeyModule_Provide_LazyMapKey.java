package cat.spla.tuts.funcionalitats.autenticacio;

/**
 * Holds the key name used by the lazy class-key map binding.
 */
public final class ViewModelRegistre_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelRegistre keepFieldType;

  /**
   * Must equal ViewModelRegistre's fully qualified class name, or lookups by this key miss.
   */
  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.autenticacio.ViewModelRegistre";
}
