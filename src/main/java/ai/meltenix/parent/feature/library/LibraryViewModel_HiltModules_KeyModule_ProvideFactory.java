package ai.meltenix.parent.feature.library;

import dagger.internal.Factory;

/**
 * Stateless source of LibraryViewModel's key-map marker, so one shared instance serves all callers.
 */
public final class LibraryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LibraryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LibraryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LibraryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LibraryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
