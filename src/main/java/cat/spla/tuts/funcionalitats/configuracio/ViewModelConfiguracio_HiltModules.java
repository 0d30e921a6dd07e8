/*
 * Registers ViewModelConfiguracio with Hilt's view-model lookup. BindsModule binds the injected
 * ViewModelConfiguracio itself as a ViewModel in the plain view-model map, keyed by its class.
 * Because its constructor needs no caller arguments, no assisted factory is involved.
 */
package cat.spla.tuts.funcionalitats.configuracio;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelConfiguracio_HiltModules {
  private ViewModelConfiguracio_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelConfiguracio.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ViewModelConfiguracio viewModel);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * KeyModule adds the same class to the activity-retained key set, and its value is always
     * true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelConfiguracio.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
