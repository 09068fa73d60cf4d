/*
 * Builds ReportViewModel instances for Dagger from three providers: the API client, the session
 * store and the disk cache. create only stores the providers, and each get resolves all three in
 * that order and passes them to newInstance, which calls the constructor. The argument order of
 * newInstance must match the constructor's, api, then session store, then disk cache.
 */
package ai.meltenix.parent.feature.report;

import ai.meltenix.parent.data.DiskCache;
import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportViewModel_Factory implements Factory<ReportViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  /**
   * The disk cache is the one dependency this factory adds beyond the API and session store.
   */
  private final Provider<DiskCache> diskCacheProvider;

  public ReportViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<DiskCache> diskCacheProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.diskCacheProvider = diskCacheProvider;
  }

  @Override
  public ReportViewModel get() {
    // All three providers are resolved on every call, so each get builds a new view model with
    // whatever instances the providers return at that moment.
    return newInstance(apiProvider.get(), sessionStoreProvider.get(), diskCacheProvider.get());
  }

  public static ReportViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<DiskCache> diskCacheProvider) {
    return new ReportViewModel_Factory(apiProvider, sessionStoreProvider, diskCacheProvider);
  }

  public static ReportViewModel newInstance(MozhiApi api, SessionStore sessionStore,
      DiskCache diskCache) {
    return new ReportViewModel(api, sessionStore, diskCache);
  }
}
