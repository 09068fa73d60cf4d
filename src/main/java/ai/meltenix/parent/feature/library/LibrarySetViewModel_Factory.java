/*
 * Creates LibrarySetViewModel objects for Dagger from providers for the API client, the session
 * store and the audio player. Each get() reads all three providers and passes them to newInstance,
 * which forwards them to the constructor in that order.
 */
package ai.meltenix.parent.feature.library;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;
import ai.meltenix.parent.util.AudioPlayer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibrarySetViewModel_Factory implements Factory<LibrarySetViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  /**
   * This provider supplies the audio player, the dependency that sets this factory apart from the
   * other library view model factories.
   */
  private final Provider<AudioPlayer> audioPlayerProvider;

  public LibrarySetViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<AudioPlayer> audioPlayerProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.audioPlayerProvider = audioPlayerProvider;
  }

  @Override
  public LibrarySetViewModel get() {
    // All three providers are read again on every call, so a new view model gets whatever
    // instances the bindings hand out at that moment.
    return newInstance(apiProvider.get(), sessionStoreProvider.get(), audioPlayerProvider.get());
  }

  public static LibrarySetViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<AudioPlayer> audioPlayerProvider) {
    return new LibrarySetViewModel_Factory(apiProvider, sessionStoreProvider, audioPlayerProvider);
  }

  /**
   * This static path skips the providers, for callers that already hold the API client, the
   * session store and the player.
   */
  public static LibrarySetViewModel newInstance(MozhiApi api, SessionStore sessionStore,
      AudioPlayer audioPlayer) {
    return new LibrarySetViewModel(api, sessionStore, audioPlayer);
  }
}
