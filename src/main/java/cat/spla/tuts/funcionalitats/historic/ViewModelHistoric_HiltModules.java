/*
 * Registers ViewModelHistoric for Hilt's view model lookup through two maps keyed lazily by its
 * class. BindsModule, in the ViewModelComponent, places the ViewModelHistoric.Fabrica in the
 * assisted map, so a lookup yields the factory rather than a ready instance. KeyModule, in the
 * ActivityRetainedComponent, enters the class in the key set.
 */
package cat.spla.tuts.funcionalitats.historic;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelHistoric_HiltModules {
  private ViewModelHistoric_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelHistoric.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(ViewModelHistoric.Fabrica vmf);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelHistoric.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is only a marker; the class key is what the key set records.
      return true;
    }
  }
}
