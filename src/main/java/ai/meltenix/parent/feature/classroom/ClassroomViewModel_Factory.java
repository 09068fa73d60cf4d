/*
 * Builds ClassroomViewModel instances for Dagger: get() asks each of the three stored providers
 * for a MozhiApi, a SessionStore and a DiskCache, then passes them in that order to newInstance,
 * which calls the view model constructor. create() only captures the providers, so nothing is
 * resolved until a view model is requested.
 */
package ai.meltenix.parent.feature.classroom;

import ai.meltenix.parent.data.DiskCache;
import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClassroomViewModel_Factory implements Factory<ClassroomViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<DiskCache> diskCacheProvider;

  public ClassroomViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<DiskCache> diskCacheProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.diskCacheProvider = diskCacheProvider;
  }

  @Override
  public ClassroomViewModel get() {
    return newInstance(apiProvider.get(), sessionStoreProvider.get(), diskCacheProvider.get());
  }

  public static ClassroomViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<DiskCache> diskCacheProvider) {
    return new ClassroomViewModel_Factory(apiProvider, sessionStoreProvider, diskCacheProvider);
  }

  /**
   * Lets callers construct the view model from ready values, exactly as get() does once it has
   * resolved its providers.
   */
  public static ClassroomViewModel newInstance(MozhiApi api, SessionStore sessionStore,
      DiskCache diskCache) {
    return new ClassroomViewModel(api, sessionStore, diskCache);
  }
}
