/*
 * Registers AddChildViewModel with Hilt's view-model multibindings. BindsModule adds the instance
 * to the ViewModel map under its class key. KeyModule adds a true entry with the same key to the
 * key set, which marks the class as one Hilt can create.
 */
package ai.meltenix.parent.feature.today;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class AddChildViewModel_HiltModules {
  private AddChildViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddChildViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AddChildViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddChildViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's key matters; true is a placeholder value.
      return true;
    }
  }
}
