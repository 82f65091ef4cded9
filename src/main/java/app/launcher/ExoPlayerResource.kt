package app.launcher

import android.content.Context
import android.net.Uri
import app.util.StringUtils2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.m_2
import com.google.android.exoplayer2.q_2
import com.google.android.exoplayer2.ui.PlayerView

/**
 * onRecycle only pauses, keeping the view, listener and media. reset stops playback and drops the
 * view and listener.
 */
class ExoPlayerResource(context: Context) : Poolable {
    val tag: String = "ExoplayerResource"
    /**
     * Each resource has one player, built here and never replaced.
     */
    private val player: q_2 = q_2.b_2(context).z()
    private var playerView: PlayerView? = null
    private var mediaUri: Uri? = null
    private var playerListener: Player.c_2? = null
    var isReady: Boolean = false
        private set

    val isPlaying: Boolean
        get() = player.isPlaying

    override fun reset() {
        stopPlayback()
        detachView()
        removeListener()
    }

    override fun onRecycle() {
        pause()
    }

    fun setListener(playerListener: Player.c_2?) {
        this.playerListener = playerListener

        if (playerListener != null) {
            player.W0(playerListener)
        }
    }

    fun attachView(view: PlayerView?) {
        this.playerView = view

        this.playerView?.player = player
    }

    /**
     * Clears the view's player before dropping the reference, so the view no longer holds this
     * player.
     */
    fun detachView() {
        playerView?.player = null
        this.playerView = null
    }

    /**
     * isReady turns true only for a non-empty uri. mediaUri is stored either way.
     */
    fun prepare(uri: Uri?) {
        this.mediaUri = uri

        if (uri != null && !StringUtils2.isEmpty(uri.toString())) {
            // Repeat-one loops the single media item.
            player.v(Player.REPEAT_MODE_ONE)
            player.m0(m_2.b(uri))
            player.q()
            isReady = true
        }
    }

    fun removeListener() {
        playerListener?.let {
            player.n1(it)
        }
        playerListener = null
    }

    fun stopPlayback() {
        // isReady stays false until the next prepare with a non-empty uri.
        isReady = false
        player.o0()
    }

    fun pause() {
        player.f0()
    }

    fun resume() {
        player.g0()
    }
}
