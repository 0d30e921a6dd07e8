/*
 * Registers ViewModelArrel with Hilt under a lazy class key in two maps. BindsModule is installed
 * in the ViewModel component and maps the key to the ViewModelArrel built by injection. KeyModule
 * is installed in the activity-retained component and adds the same key to the key set with a true
 * value.
 */
package cat.spla.tuts.funcionalitats.arrel;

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
 * Modules that register ViewModelArrel in the ViewModel maps keyed by class.
 */
public final class ViewModelArrel_HiltModules {
  private ViewModelArrel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelArrel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ViewModelArrel viewmodel);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelArrel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is constant, so the key is the only thing each entry contributes.
      return true;
    }
  }
}
