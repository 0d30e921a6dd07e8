/*
 * Registers ViewModelTimeline with Hilt in two parts. BindsModule maps the class to its assisted
 * factory in the view-model component. KeyModule lists the class in Hilt's key set within the
 * activity-retained component.
 */
package cat.spla.tuts.funcionalitats.timeline;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelTimeline_HiltModules {
  private ViewModelTimeline_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelTimeline.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(ViewModelTimeline.Fabrica factory);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelTimeline.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the class key registers the entry; this method returns true unconditionally.
      return true;
    }
  }
}
