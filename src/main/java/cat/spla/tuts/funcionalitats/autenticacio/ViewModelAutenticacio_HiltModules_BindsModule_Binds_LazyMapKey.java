package cat.spla.tuts.funcionalitats.autenticacio;

/**
 * Holds the key name used by the lazy class-key map binding.
 */
public final class ViewModelAutenticacio_HiltModules_BindsModule_Binds_LazyMapKey {
  static ViewModelAutenticacio keepFieldType;

  /**
   * Must equal ViewModelAutenticacio's fully qualified class name, or lookups by this key miss.
   */
  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.autenticacio.ViewModelAutenticacio";
}
