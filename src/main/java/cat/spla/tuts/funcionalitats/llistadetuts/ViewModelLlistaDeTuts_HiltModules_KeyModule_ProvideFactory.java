/*
 * Exposes KeyModule.provide as a Factory<Boolean>. get boxes its constant true, and create hands
 * out one shared instance kept in a nested holder class, which the JVM initialises once, on first
 * use.
 */
package cat.spla.tuts.funcionalitats.llistadetuts;

import dagger.internal.Factory;

public final class ViewModelLlistaDeTuts_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelLlistaDeTuts_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelLlistaDeTuts_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ViewModelLlistaDeTuts_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelLlistaDeTuts_HiltModules_KeyModule_ProvideFactory();
  }
}
