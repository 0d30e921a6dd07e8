/*
 * Supplies the string key for the bind entry; it must equal ViewModelTimeline's fully qualified
 * name.
 */
package cat.spla.tuts.funcionalitats.timeline;

public final class ViewModelTimeline_HiltModules_BindsModule_Bind_LazyMapKey {
  static ViewModelTimeline keepFieldType;

  public static String lazyClassKeyName = "cat.spla.tuts.funcionalitats.timeline.ViewModelTimeline";
}
