/*
 * Registers ViewModelRegistre with Hilt under a lazy class key. The ViewModel needs a runtime
 * argument, so BindsModule puts the Fabrica factory into the assisted map of the ViewModel
 * component, typed as Object, rather than a ViewModel. KeyModule still adds the class key to the
 * key set of the activity-retained component with a true value.
 */
package cat.spla.tuts.funcionalitats.autenticacio;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register the ViewModelRegistre factory in the ViewModel maps keyed by class.
 */
public final class ViewModelRegistre_HiltModules {
  private ViewModelRegistre_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelRegistre.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(ViewModelRegistre.Fabrica fabrica);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelRegistre.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
