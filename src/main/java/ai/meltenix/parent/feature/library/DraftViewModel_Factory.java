/*
 * Creates DraftViewModel objects for Dagger. The constructor stores a provider for the API client
 * and one for the session store, and get() reads both and passes them to newInstance, which calls
 * the view model constructor.
 */
package ai.meltenix.parent.feature.library;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DraftViewModel_Factory implements Factory<DraftViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public DraftViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public DraftViewModel get() {
    // The providers are read on every call, in the order of the constructor's arguments, so each
    // view model gets whatever instance each binding hands out at that moment.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static DraftViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new DraftViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  /**
   * This is a static path that skips the providers, for callers that already hold both
   * dependencies.
   */
  public static DraftViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new DraftViewModel(api, sessionStore);
  }
}
