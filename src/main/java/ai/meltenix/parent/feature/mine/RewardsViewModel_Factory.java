/*
 * Builds RewardsViewModel instances for Dagger. The factory holds providers for the API client and
 * the session store; create only stores them, and each get resolves both and passes them through
 * newInstance to the constructor, which newInstance also offers for direct calls with ready-made
 * values.
 */
package ai.meltenix.parent.feature.mine;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RewardsViewModel_Factory implements Factory<RewardsViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public RewardsViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public RewardsViewModel get() {
    // Both providers are resolved on each call, so every get returns a new view model.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static RewardsViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new RewardsViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static RewardsViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new RewardsViewModel(api, sessionStore);
  }
}
