/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean, and create hands out one shared
 * instance. Both get and provide simply return the module's value, true.
 */
package cat.spla.tuts.funcionalitats.publicar;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ViewModelPublicar_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelPublicar_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same holder instance rather than allocating a new factory.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelPublicar_HiltModules.KeyModule.provide();
  }

  // The JVM initialises this holder on first access, so INSTANCE is built once, lazily.
  private static final class InstanceHolder {
    static final ViewModelPublicar_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelPublicar_HiltModules_KeyModule_ProvideFactory();
  }
}
