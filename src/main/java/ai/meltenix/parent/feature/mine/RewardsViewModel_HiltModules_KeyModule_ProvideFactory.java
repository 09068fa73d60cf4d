package ai.meltenix.parent.feature.mine;

import dagger.internal.Factory;

/**
 * Stateless source of RewardsViewModel's key-map marker, so one shared instance serves all callers.
 */
public final class RewardsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RewardsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RewardsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RewardsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RewardsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
