/*
 * Exposes KeyModule's constant true entry as a Dagger Factory. create always hands back one shared
 * instance, and get and provide both end in KeyModule.provide.
 */
package cat.spla.tuts.funcionalitats.perfil;

import dagger.internal.Factory;

public final class ViewModelLlistaComptes_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelLlistaComptes_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelLlistaComptes_HiltModules.KeyModule.provide();
  }

  /**
   * This holder class is initialized only when create first touches it, giving a lazy, single
   * INSTANCE.
   */
  private static final class InstanceHolder {
    static final ViewModelLlistaComptes_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelLlistaComptes_HiltModules_KeyModule_ProvideFactory();
  }
}
