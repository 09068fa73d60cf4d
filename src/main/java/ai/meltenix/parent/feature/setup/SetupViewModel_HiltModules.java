/*
 * Registers SetupViewModel with Hilt's view-model multibindings. BindsModule adds the instance to
 * the ViewModel map under its class key. KeyModule adds a true entry with the same key to the key
 * set, which lists the classes Hilt can create.
 */
package ai.meltenix.parent.feature.setup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class SetupViewModel_HiltModules {
  private SetupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SetupViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SetupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SetupViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value true is only a marker; the entry's key does the work.
      return true;
    }
  }
}
