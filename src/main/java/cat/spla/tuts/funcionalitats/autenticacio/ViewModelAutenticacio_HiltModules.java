/*
 * Registers ViewModelAutenticacio with Hilt under a lazy class key. BindsModule, in the ViewModel
 * component, maps that key to the injected ViewModelAutenticacio in the ViewModel map. KeyModule,
 * in the activity-retained component, puts the same key into the key set with a true value.
 */
package cat.spla.tuts.funcionalitats.autenticacio;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register ViewModelAutenticacio in the ViewModel maps keyed by class.
 */
public final class ViewModelAutenticacio_HiltModules {
  private ViewModelAutenticacio_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelAutenticacio.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ViewModelAutenticacio viewmodel);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelAutenticacio.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant value means each entry contributes only its key.
      return true;
    }
  }
}
