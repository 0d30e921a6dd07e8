/*
 * Registers ViewModelPublicar with Hilt in two parts. BindsModule maps the view-model class to its
 * assisted factory in the view-model component. KeyModule adds the class to Hilt's key set in the
 * activity-retained component, so the class is recognised as a Hilt view model.
 */
package cat.spla.tuts.funcionalitats.publicar;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelPublicar_HiltModules {
  private ViewModelPublicar_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelPublicar.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(ViewModelPublicar.Fabrica factory);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelPublicar.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The class key is what registers the entry; this method returns true unconditionally.
      return true;
    }
  }
}
