/*
 * Adds ImportCandidateViewModel to Hilt's view model lookup. BindsModule maps the class key to the
 * injected instance, and KeyModule adds that key to the key set so the class can be found.
 */
package ai.meltenix.parent.feature.library;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class ImportCandidateViewModel_HiltModules {
  private ImportCandidateViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract binding supplies the injected ImportCandidateViewModel as a ViewModel entry
     * under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ImportCandidateViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ImportCandidateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ImportCandidateViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true is a placeholder value, because only the key's presence in the set is
      // used.
      return true;
    }
  }
}
