/*
 * Supplies the key-set entry for ViewModelArrel by delegating to KeyModule.provide, which returns
 * true. create hands out a single shared instance.
 */
package cat.spla.tuts.funcionalitats.arrel;

import dagger.internal.Factory;

public final class ViewModelArrel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelArrel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelArrel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class builds the singleton the first time create touches it.
     */
    static final ViewModelArrel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelArrel_HiltModules_KeyModule_ProvideFactory();
  }
}
