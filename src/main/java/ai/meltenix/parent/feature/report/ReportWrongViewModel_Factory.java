/*
 * Builds ReportWrongViewModel instances for Dagger. The factory keeps providers for the API client
 * and the session store; create just wraps them, and each get resolves both and hands them through
 * newInstance to the constructor.
 */
package ai.meltenix.parent.feature.report;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportWrongViewModel_Factory implements Factory<ReportWrongViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public ReportWrongViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public ReportWrongViewModel get() {
    // Both providers are resolved on every call, so each get returns a new ReportWrongViewModel
    // rather than a cached one.
    return newInstance(apiProvider.get(), sessionStoreProvider.get());
  }

  public static ReportWrongViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new ReportWrongViewModel_Factory(apiProvider, sessionStoreProvider);
  }

  public static ReportWrongViewModel newInstance(MozhiApi api, SessionStore sessionStore) {
    return new ReportWrongViewModel(api, sessionStore);
  }
}
