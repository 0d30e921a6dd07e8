/*
 * Registers ViewModelEtiqueta with Hilt through two Dagger modules. KeyModule, in the
 * activity-retained component, marks the class as a known view model key. BindsModule, in the view
 * model component, maps the same class key to its assisted Fabrica, through which instances are
 * built.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelEtiqueta_HiltModules {
  private ViewModelEtiqueta_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelEtiqueta.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a fixed true; the entry serves to put the class key into the key set.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelEtiqueta.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(ViewModelEtiqueta.Fabrica fabrica);
  }
}
