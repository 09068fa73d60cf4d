/*
 * Plays one audio URL at a time through a single ExoPlayer owned by an app-wide singleton; each
 * play call releases the previous player on the main thread and builds a fresh one that releases
 * itself when playback ends.
 */
package ai.meltenix.parent.util

import ai.meltenix.parent.data.api.AppConfig
import ai.meltenix.parent.ui.components.ToastCenter
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** TTS 音频播放，支持相对/绝对 URL。 */
@Singleton
class AudioPlayer @Inject constructor(
  @ApplicationContext private val context: Context,
) {
  private val main = Handler(Looper.getMainLooper())
  private var player: ExoPlayer? = null

  fun play(path: String?) {
    val url = AppConfig.absoluteURL(path)
    if (url.isNullOrEmpty()) {
      ToastCenter.show("发音生成中，稍后再试")
      return
    }
    runOnMain {
      // Releasing first means a new tap stops any clip still playing instead of overlapping it.
      release()
      val exo = ExoPlayer.Builder(context).build()
      exo.addListener(object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
          if (state == Player.STATE_ENDED) {
            release()
          }
        }
      })
      exo.setMediaItem(MediaItem.fromUri(url))
      exo.prepare()
      exo.playWhenReady = true
      player = exo
    }
  }

  fun release() {
    player?.release()
    player = null
  }

  private fun runOnMain(block: () -> Unit) {
    // Already on the main thread the block runs inline; otherwise it is posted and runs later.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      block()
    } else {
      main.post(block)
    }
  }
}
