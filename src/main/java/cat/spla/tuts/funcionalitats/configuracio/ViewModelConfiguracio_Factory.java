/*
 * Builds ViewModelConfiguracio from three dependencies fetched through Dagger providers. Unlike
 * the Cerca and Conversa factories, it implements Factory and get takes no caller arguments, so
 * Dagger can use it as an ordinary binding.
 */
package cat.spla.tuts.funcionalitats.configuracio;

import android.content.Context;

import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.preferencies.GestorPreferencies;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ViewModelConfiguracio_Factory implements Factory<ViewModelConfiguracio> {
  private final Provider<GestorCache> cacheProvider;

  private final Provider<GestorPreferencies> preferenciesProvider;

  private final Provider<Context> contextProvider;

  private ViewModelConfiguracio_Factory(Provider<GestorCache> cacheProvider,
      Provider<GestorPreferencies> preferenciesProvider, Provider<Context> contextProvider) {
    this.cacheProvider = cacheProvider;
    this.preferenciesProvider = preferenciesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModelConfiguracio get() {
    // Fetches from each provider on every call, so each get builds a new view model. Whether the
    // cache, preferences and context are shared follows how those providers are scoped.
    return newInstance(cacheProvider.get(), preferenciesProvider.get(), contextProvider.get());
  }

  public static ViewModelConfiguracio_Factory create(Provider<GestorCache> cacheProvider,
      Provider<GestorPreferencies> preferenciesProvider, Provider<Context> contextProvider) {
    return new ViewModelConfiguracio_Factory(cacheProvider, preferenciesProvider, contextProvider);
  }

  /**
   * Skips the providers, letting a caller supply all three dependencies directly.
   */
  public static ViewModelConfiguracio newInstance(GestorCache cache,
      GestorPreferencies preferencies, Context context) {
    return new ViewModelConfiguracio(cache, preferencies, context);
  }
}
