/*
 * Wraps one launcher item's view together with a pooled player that it borrows only when needed.
 * play reuses a ready player, or borrows one from the controller, binds the listener, view and
 * media URI to it, and starts it. recycle shows the static image and hands the player back to the
 * pool. A listener hides the static image once playback starts and shows it again on error. With
 * isDisablePlayback set, pause, play and recycle return at once.
 */
package app.launcher

import android.net.Uri
import android.view.View
import android.widget.ImageView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.LauncherViewItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pf.common.utility.Log

class PlayerHolder(val contentType: LauncherViewItem, val rootView: View,
                   private val isDisablePlayback: Boolean, private val playerController: PlayerController
) {
    /**
     * Written by PlayerController.refreshPlayback and used to rank holders; 0 means not enough of
     * the view is on screen.
     */
    var visibleArea: Int = 0
    var visibilityState = 0
    private var playerResource: ExoPlayerResource? = null
    var playerView: PlayerView? = null
    var staticImage: ImageView? = null
    var mediaUri: Uri? = null

    private val playerListener: Player.Listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            Log.verbose(
                "PlayerHolder", "${this@PlayerHolder.contentType} ${this@PlayerHolder.visibilityState} " +
                        "onIsPlayingChanged isPlaying: ${isPlaying}"
            )
            if (isPlaying) {
                setImageVisibility(View.GONE)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.error("PlayerHolder", "${this@PlayerHolder.contentType} ${this@PlayerHolder.visibilityState} " +
                        "onPlayerError " + error.message)
            setImageVisibility(View.VISIBLE)
        }
    }

    fun pause() {

        if (isDisablePlayback)
            return

        playerResource?.pause()
        trace("pause")
    }

    fun play() {

        if (isDisablePlayback)
            return

        // A ready player is only resumed, not prepared again; the early return skips the setup
        // below.
        if (playerResource?.isReady == true) {
            playerResource?.also {
                if (!it.isPlaying) {
                    it.resume()
                }
                trace("play1")
                return
            }
        }
        // If the pool has nothing to give, playerResource stays null, the setup block is skipped
        // and the static image stays shown.
        if (playerResource == null) {
            val acquired = playerController.acquireResource()
            if (acquired.isPresent) {
                // The cast expects the pool to hand out ExoPlayerResource objects.
                playerResource = acquired.get() as ExoPlayerResource
            }
        }
        playerResource?.also {
            it.setListener(playerListener)
            it.attachView(playerView)
            it.prepare(mediaUri)
            it.resume()
        }
        trace("play2")
    }

    /**
     * Nothing is released when no player is held, but the static image is still made visible.
     */
    fun recycle() {

        if (isDisablePlayback)
            return

        setImageVisibility(View.VISIBLE)

        playerResource?.also {
            playerController.releaseResource(it)
            playerResource = null
        }
        trace("recycle")
    }

    fun trace(operation: String) {
    }

    /**
     * PlayerController uses this to count holders that use pool slots and to pick which ones to
     * recycle.
     */
    fun hasPlayer(): Boolean = playerResource != null

    fun setImageVisibility(visibility: Int) {
        staticImage?.visibility = visibility
    }
}
