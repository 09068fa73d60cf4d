/*
 * Registers ProvisionViewModel with Hilt's view-model multibindings. BindsModule adds the instance
 * to the ViewModel map under its class key, and KeyModule adds a true entry with the same key to
 * the key set that lists the view models Hilt can create.
 */
package ai.meltenix.parent.feature.scan;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class ProvisionViewModel_HiltModules {
  private ProvisionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProvisionViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProvisionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProvisionViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's key is used; the constant true is a placeholder value.
      return true;
    }
  }
}
