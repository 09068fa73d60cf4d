/*
 * Exposes ReportWrongViewModel's key-set entry as a Dagger Factory of Boolean; get and provide
 * both return KeyModule.provide, and create returns one shared instance instead of a new object.
 */
package ai.meltenix.parent.feature.report;

import dagger.internal.Factory;

public final class ReportWrongViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReportWrongViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class builds the single instance lazily, the first time create loads it.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReportWrongViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ReportWrongViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReportWrongViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
