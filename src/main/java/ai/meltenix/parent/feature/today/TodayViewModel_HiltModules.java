/*
 * Registers TodayViewModel with Hilt's view-model multibindings. BindsModule adds the instance to
 * the ViewModel map under its class key. KeyModule adds a true entry with the same key to the key
 * set, which marks the class as one Hilt can create.
 */
package ai.meltenix.parent.feature.today;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class TodayViewModel_HiltModules {
  private TodayViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TodayViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TodayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TodayViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's key matters; the value is a fixed marker.
      return true;
    }
  }
}
