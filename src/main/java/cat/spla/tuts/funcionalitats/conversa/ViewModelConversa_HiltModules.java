/*
 * Registers ViewModelConversa with Hilt's view-model lookup. BindsModule puts
 * ViewModelConversa.Fabrica into the assisted map keyed by the ViewModelConversa class, so the
 * view model is created through the factory that takes a Compte and an idTut.
 */
package cat.spla.tuts.funcionalitats.conversa;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelConversa_HiltModules {
  private ViewModelConversa_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelConversa.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(ViewModelConversa.Fabrica fabrica);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * KeyModule adds that class key to the activity-retained key set, with true as its only value.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelConversa.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
