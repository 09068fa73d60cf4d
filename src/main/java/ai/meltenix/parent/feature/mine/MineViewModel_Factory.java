/*
 * Builds MineViewModel instances for Dagger from two providers, one for the API client and one for
 * the session store. create wraps the providers without resolving them, and each get resolves both
 * and passes the results to newInstance, which calls the constructor.
 */
package ai.meltenix.parent.feature.mine;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MineViewModel_Factory implements Factory<MineViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public MineViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public MineViewModel get() {
    // The providers are resolved again on each call, so every get returns a new MineViewModel.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static MineViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new MineViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static MineViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new MineViewModel(api, sessionStore);
  }
}
