/*
 * Makes ViewModelLlistaComptes known to Hilt. KeyModule adds its class to the key set in the
 * activity-retained component. BindsModule, in the view model component, maps that same class to
 * its assisted Fabrica.
 */
package cat.spla.tuts.funcionalitats.perfil;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelLlistaComptes_HiltModules {
  private ViewModelLlistaComptes_HiltModules() {}

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Uses the assisted map because creation needs a Compte and a FontDeComptes from the caller,
     * which a no-argument provider cannot supply.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelLlistaComptes.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(ViewModelLlistaComptes.Fabrica fabrica);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Only the key's presence is used, and the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelLlistaComptes.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
