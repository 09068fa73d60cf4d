/*
 * Creates AppViewModel instances for Dagger from four providers: TokenStore, SessionStore,
 * MozhiApi and AppUpdater. get() resolves each provider and forwards the values to newInstance,
 * which calls the AppViewModel constructor; create() is a static shortcut for the factory
 * constructor.
 */
package ai.meltenix.parent.ui;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.TokenStore;
import ai.meltenix.parent.data.api.MozhiApi;
import ai.meltenix.parent.feature.update.AppUpdater;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppViewModel_Factory implements Factory<AppViewModel> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<MozhiApi> apiProvider;

  private final Provider<AppUpdater> appUpdaterProvider;

  public AppViewModel_Factory(Provider<TokenStore> tokenStoreProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<MozhiApi> apiProvider,
      Provider<AppUpdater> appUpdaterProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.apiProvider = apiProvider;
    this.appUpdaterProvider = appUpdaterProvider;
  }

  @Override
  public AppViewModel get() {
    // The providers are read left to right on every call, so each AppViewModel gets whatever
    // instances the providers return at that moment.
    return newInstance(tokenStoreProvider.get(), sessionStoreProvider.get(), apiProvider.get(), appUpdaterProvider.get());
  }

  public static AppViewModel_Factory create(Provider<TokenStore> tokenStoreProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<MozhiApi> apiProvider,
      Provider<AppUpdater> appUpdaterProvider) {
    return new AppViewModel_Factory(tokenStoreProvider, sessionStoreProvider, apiProvider, appUpdaterProvider);
  }

  /**
   * Parameter order mirrors the AppViewModel constructor, and get() must pass its values in that
   * same order.
   */
  public static AppViewModel newInstance(TokenStore tokenStore, SessionStore sessionStore,
      MozhiApi api, AppUpdater appUpdater) {
    return new AppViewModel(tokenStore, sessionStore, api, appUpdater);
  }
}
