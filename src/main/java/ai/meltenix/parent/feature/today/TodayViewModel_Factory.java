/*
 * Builds TodayViewModel objects for Dagger from three providers: MozhiApi, SessionStore and
 * DiskCache. Each get() asks every provider for an instance, in that order, and passes them to
 * newInstance, which calls the constructor. create() wraps the three providers in a new factory,
 * and newInstance can be called directly when all three dependencies are already at hand.
 */
package ai.meltenix.parent.feature.today;

import ai.meltenix.parent.data.DiskCache;
import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TodayViewModel_Factory implements Factory<TodayViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<DiskCache> diskCacheProvider;

  public TodayViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<DiskCache> diskCacheProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.diskCacheProvider = diskCacheProvider;
  }

  @Override
  public TodayViewModel get() {
    // The arguments are evaluated left to right, so the API is requested first, then the session
    // store, then the disk cache. Each call queries all three providers again.
    return newInstance(apiProvider.get(), sessionStoreProvider.get(), diskCacheProvider.get());
  }

  public static TodayViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<DiskCache> diskCacheProvider) {
    return new TodayViewModel_Factory(apiProvider, sessionStoreProvider, diskCacheProvider);
  }

  /**
   * The parameter order must match TodayViewModel's constructor, because the arguments are passed
   * straight through.
   */
  public static TodayViewModel newInstance(MozhiApi api, SessionStore sessionStore,
      DiskCache diskCache) {
    return new TodayViewModel(api, sessionStore, diskCache);
  }
}
