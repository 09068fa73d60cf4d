package ai.meltenix.parent.feature.setup;

import dagger.internal.Factory;

/**
 * Stateless source of SetupViewModel's key-map marker, so one shared instance serves all callers.
 */
public final class SetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SetupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
