/*
 * A Dagger factory for ImportCandidateViewModel's key-set entry. get and provide both defer to
 * KeyModule.provide, which returns true, and create hands out one shared instance.
 */
package ai.meltenix.parent.feature.library;

import dagger.internal.Factory;

public final class ImportCandidateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ImportCandidateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ImportCandidateViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder class is initialized on the first create call, which gives a single instance that
   * is built lazily and safely across threads by class loading.
   */
  private static final class InstanceHolder {
    private static final ImportCandidateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ImportCandidateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
