/*
 * Registers LockViewModel with Hilt's view-model maps under the lazy class key
 * LockViewModel.class. KeyModule adds a true entry to the key set, and BindsModule maps the same
 * key to the concrete view model as a ViewModel.
 */
package ai.meltenix.parent.feature.mine;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class LockViewModel_HiltModules {
  /**
   * The private constructor keeps this grouping class from being instantiated.
   */
  private LockViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LockViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean carries no data; the key of this entry is what lists the view model in the key
      // set.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LockViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LockViewModel vm);
  }
}
