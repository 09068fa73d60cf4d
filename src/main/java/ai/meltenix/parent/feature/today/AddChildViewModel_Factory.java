/*
 * Builds AddChildViewModel objects for Dagger. Each get() asks the held providers for a MozhiApi
 * and a SessionStore and passes them to newInstance, which calls the constructor. create() wraps
 * two providers in a new factory, and newInstance can be called directly when both dependencies
 * are already at hand.
 */
package ai.meltenix.parent.feature.today;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddChildViewModel_Factory implements Factory<AddChildViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public AddChildViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public AddChildViewModel get() {
    // The providers are queried on each call, API before session store, so any sharing depends on
    // how each provider is scoped.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static AddChildViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new AddChildViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static AddChildViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new AddChildViewModel(api, sessionStore);
  }
}
