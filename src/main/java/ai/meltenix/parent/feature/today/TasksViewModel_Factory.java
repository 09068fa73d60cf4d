/*
 * Builds TasksViewModel objects for Dagger. Each get() asks the held providers for a MozhiApi and
 * a SessionStore and passes them to newInstance, which calls the constructor. create() wraps two
 * providers in a new factory, and newInstance serves callers that already hold both dependencies.
 */
package ai.meltenix.parent.feature.today;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TasksViewModel_Factory implements Factory<TasksViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public TasksViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public TasksViewModel get() {
    // Both providers are queried on every call, API first, so object sharing depends on how each
    // provider is scoped.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static TasksViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new TasksViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static TasksViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new TasksViewModel(api, sessionStore);
  }
}
