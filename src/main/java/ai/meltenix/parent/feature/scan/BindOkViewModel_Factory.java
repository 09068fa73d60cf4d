/*
 * Builds BindOkViewModel objects for Dagger. Each get() asks the held providers for a MozhiApi and
 * a SessionStore and passes both to newInstance, which calls the constructor. create() wraps the
 * two providers in a new factory, and newInstance can be called directly when the dependencies are
 * already at hand.
 */
package ai.meltenix.parent.feature.scan;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BindOkViewModel_Factory implements Factory<BindOkViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public BindOkViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public BindOkViewModel get() {
    // The providers are queried on every call, so whether the API or session store is shared
    // between view models depends on how those providers are scoped.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static BindOkViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new BindOkViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static BindOkViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new BindOkViewModel(api, sessionStore);
  }
}
