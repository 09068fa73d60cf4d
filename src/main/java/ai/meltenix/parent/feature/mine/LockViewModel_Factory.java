/*
 * Builds LockViewModel instances for Dagger: the factory keeps providers for the API client and
 * the session store, and each get call resolves both and hands them to the constructor. create
 * only wraps the providers, so nothing is resolved until get runs.
 */
package ai.meltenix.parent.feature.mine;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LockViewModel_Factory implements Factory<LockViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public LockViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public LockViewModel get() {
    // Both providers are queried on every call, so each get builds a new view model.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static LockViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new LockViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static LockViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new LockViewModel(api, sessionStore);
  }
}
