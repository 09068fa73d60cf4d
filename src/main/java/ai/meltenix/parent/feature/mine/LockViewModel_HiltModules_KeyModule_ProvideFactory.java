/*
 * Supplies LockViewModel's key-set entry as a Dagger Factory of Boolean: get and provide both
 * return KeyModule.provide, and create hands out one shared instance.
 */
package ai.meltenix.parent.feature.mine;

import dagger.internal.Factory;

public final class LockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The nested holder builds the single instance lazily, when create first loads it.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LockViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
