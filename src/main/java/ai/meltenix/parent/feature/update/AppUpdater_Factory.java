/*
 * Builds AppUpdater instances for Dagger. Each get() takes a Context from the held provider and
 * passes it to the static newInstance, which calls the constructor.
 */
package ai.meltenix.parent.feature.update;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUpdater_Factory implements Factory<AppUpdater> {
  private final Provider<Context> appContextProvider;

  public AppUpdater_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AppUpdater get() {
    // Each call builds a new AppUpdater, because this factory keeps no cached instance.
    return newInstance(appContextProvider.get());
  }

  public static AppUpdater_Factory create(Provider<Context> appContextProvider) {
    return new AppUpdater_Factory(appContextProvider);
  }

  public static AppUpdater newInstance(Context appContext) {
    return new AppUpdater(appContext);
  }
}
