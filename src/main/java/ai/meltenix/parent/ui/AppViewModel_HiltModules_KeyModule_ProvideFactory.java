package ai.meltenix.parent.ui;

import dagger.internal.Factory;

/**
 * Stateless source of AppViewModel's key-map marker, so one shared instance serves all callers.
 */
public final class AppViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AppViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
