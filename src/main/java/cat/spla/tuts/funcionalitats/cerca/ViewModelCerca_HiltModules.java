/*
 * Registers ViewModelCerca with Hilt's view-model lookup in two halves. BindsModule puts
 * ViewModelCerca.Fabrica into the assisted map keyed by the ViewModelCerca class, so the view
 * model is built through the factory that takes a Compte.
 */
package cat.spla.tuts.funcionalitats.cerca;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelCerca_HiltModules {
  private ViewModelCerca_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelCerca.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(ViewModelCerca.Fabrica fabrica);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * KeyModule adds the same class key to the activity-retained key set, and its value is always
     * true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelCerca.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
