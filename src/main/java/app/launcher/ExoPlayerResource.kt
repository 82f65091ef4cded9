/*
 * Wraps one ExoPlayer for pooled reuse. It tracks a bound view, a single listener and a readiness
 * flag. The expected order is prepare with a URI, then attachView and resume. onRecycle only
 * pauses, while reset stops playback and clears the view and the listener.
 */
package app.launcher

import android.content.Context
import android.net.Uri
import app.launcher.ResourcePool.Poolable
import app.util.StringUtils2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView

class ExoPlayerResource(context: Context) : Poolable {
    val tag: String = "ExoplayerResource"
    /**
     * Each resource owns its own player for its whole lifetime.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    private var playerView: PlayerView? = null
    private var mediaUri: Uri? = null
    private var playerListener: Player.Listener? = null
    var isReady: Boolean = false
        private set

    val isPlaying: Boolean
        get() = player.isPlaying

    /**
     * Stops playback, then drops the view and the listener, so the next user starts with no
     * leftovers.
     */
    override fun reset() {
        stopPlayback()
        detachView()
        removeListener()
    }

    override fun onRecycle() {
        pause()
    }

    /**
     * Only the latest listener is remembered, and removeListener detaches just that one.
     */
    fun setListener(playerListener: Player.Listener?) {
        this.playerListener = playerListener

        if (playerListener != null) {
            player.addListener(playerListener)
        }
    }

    fun attachView(view: PlayerView?) {
        this.playerView = view

        this.playerView?.player = player
    }

    fun detachView() {
        playerView?.player = null
        this.playerView = null
    }

    /**
     * A null or empty URI is stored but prepares nothing and leaves isReady unchanged.
     */
    fun prepare(uri: Uri?) {
        this.mediaUri = uri

        if (uri != null && !StringUtils2.isEmpty(uri.toString())) {
            // The single item loops.
            player.repeatMode = Player.REPEAT_MODE_ONE
            player.setMediaItem(MediaItem.fromUri(uri))
            player.prepare()
            // This is set once preparation starts, not when buffering ends.
            isReady = true
        }
    }

    fun removeListener() {
        playerListener?.let {
            player.removeListener(it)
        }
        playerListener = null
    }

    fun stopPlayback() {
        isReady = false
        player.stop()
    }

    fun pause() {
        player.pause()
    }

    fun resume() {
        player.play()
    }
}
