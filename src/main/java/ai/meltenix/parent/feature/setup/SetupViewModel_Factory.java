/*
 * Builds SetupViewModel objects for Dagger. Each get() asks the held providers for a MozhiApi and
 * a SessionStore and passes them to newInstance, which calls the constructor. create() wraps two
 * providers in a new factory, and newInstance serves callers that already hold both dependencies.
 */
package ai.meltenix.parent.feature.setup;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetupViewModel_Factory implements Factory<SetupViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public SetupViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public SetupViewModel get() {
    // Both providers are queried on every call, API first, so sharing of the returned objects
    // depends on how the providers are scoped.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static SetupViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new SetupViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static SetupViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new SetupViewModel(api, sessionStore);
  }
}
