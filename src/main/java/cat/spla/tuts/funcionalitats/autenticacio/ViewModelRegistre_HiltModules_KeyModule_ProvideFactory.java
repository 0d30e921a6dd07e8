/*
 * Supplies the key-set entry for ViewModelRegistre by delegating to KeyModule.provide, which
 * returns true. create returns the same lazily built instance on every call.
 */
package cat.spla.tuts.funcionalitats.autenticacio;

import dagger.internal.Factory;

public final class ViewModelRegistre_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelRegistre_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelRegistre_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class builds the singleton the first time create touches it.
     */
    static final ViewModelRegistre_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelRegistre_HiltModules_KeyModule_ProvideFactory();
  }
}
