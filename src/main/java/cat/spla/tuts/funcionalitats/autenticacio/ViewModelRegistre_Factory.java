/*
 * Builds ViewModelRegistre objects that need a runtime string as well as injected objects. On each
 * get, the stored GestorComptes and Context providers are read, and the caller's instancia goes
 * first to the constructor. get takes an argument, so this class does not implement Factory.
 * ViewModelRegistre_Fabrica_Impl reaches it through crea.
 */
package cat.spla.tuts.funcionalitats.autenticacio;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.GestorComptes;

import dagger.internal.Provider;

public final class ViewModelRegistre_Factory {
  private final Provider<GestorComptes> gestorComptesProvider;

  private final Provider<Context> contextProvider;

  private ViewModelRegistre_Factory(Provider<GestorComptes> gestorComptesProvider,
      Provider<Context> contextProvider) {
    this.gestorComptesProvider = gestorComptesProvider;
    this.contextProvider = contextProvider;
  }

  public ViewModelRegistre get(String instancia) {
    return newInstance(instancia, gestorComptesProvider.get(), contextProvider.get());
  }

  public static ViewModelRegistre_Factory create(Provider<GestorComptes> gestorComptesProvider,
      Provider<Context> contextProvider) {
    return new ViewModelRegistre_Factory(gestorComptesProvider, contextProvider);
  }

  public static ViewModelRegistre newInstance(String instancia, GestorComptes gestorComptes,
      Context context) {
    return new ViewModelRegistre(instancia, gestorComptes, context);
  }
}
