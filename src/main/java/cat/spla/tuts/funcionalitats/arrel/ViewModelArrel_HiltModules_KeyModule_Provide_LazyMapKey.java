package cat.spla.tuts.funcionalitats.arrel;

/**
 * Holds the key name used by the lazy class-key map binding.
 */
public final class ViewModelArrel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelArrel keepFieldType;

  /**
   * Must equal ViewModelArrel's fully qualified class name, or lookups by this key miss.
   */
  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.arrel.ViewModelArrel";
}
