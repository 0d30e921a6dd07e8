/*
 * Supplies KeyModule's true value as a Dagger Factory: get boxes the result of provide, which
 * delegates to KeyModule.provide. create always returns the one instance, built by the holder
 * class the first time it is used.
 */
package cat.spla.tuts.funcionalitats.configuracio;

import dagger.internal.Factory;

public final class ViewModelConfiguracio_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelConfiguracio_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelConfiguracio_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ViewModelConfiguracio_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelConfiguracio_HiltModules_KeyModule_ProvideFactory();
  }
}
