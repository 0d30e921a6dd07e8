/*
 * Exposes KeyModule.provide as a Factory<Boolean>. get boxes its constant true, and create hands
 * out one shared instance kept in a nested holder class, which the JVM initialises exactly once,
 * on first use.
 */
package cat.spla.tuts.funcionalitats.notificacions;

import dagger.internal.Factory;

public final class ViewModelNotificacions_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelNotificacions_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelNotificacions_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ViewModelNotificacions_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelNotificacions_HiltModules_KeyModule_ProvideFactory();
  }
}
