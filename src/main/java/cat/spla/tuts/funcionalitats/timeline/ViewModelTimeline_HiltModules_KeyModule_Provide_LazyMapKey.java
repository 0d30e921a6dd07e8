/*
 * Supplies the same string key for the key-set entry; it must equal ViewModelTimeline's fully
 * qualified name.
 */
package cat.spla.tuts.funcionalitats.timeline;

public final class ViewModelTimeline_HiltModules_KeyModule_Provide_LazyMapKey {
  static ViewModelTimeline keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.timeline.ViewModelTimeline";
}
