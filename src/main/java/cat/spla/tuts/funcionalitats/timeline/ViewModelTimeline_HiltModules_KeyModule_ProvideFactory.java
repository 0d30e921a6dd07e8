/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean, and create hands out one shared
 * instance. Both get and provide return the module's value, true.
 */
package cat.spla.tuts.funcionalitats.timeline;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ViewModelTimeline_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelTimeline_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the same holder instance on every call instead of allocating a new factory.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelTimeline_HiltModules.KeyModule.provide();
  }

  // The JVM initialises this holder on first access, so INSTANCE is built once, lazily.
  private static final class InstanceHolder {
    static final ViewModelTimeline_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelTimeline_HiltModules_KeyModule_ProvideFactory();
  }
}
