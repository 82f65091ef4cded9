/*
 * Plays a MediaPlayer video onto this TextureView and defers play() until three conditions hold: a
 * data source is set, preparation is done and the surface is available. Whichever of the prepared
 * callback and onSurfaceTextureAvailable finds the other conditions met, with a pending play
 * request, calls play() again. The state field decides whether play() starts, resumes or rewinds.
 * The video size reported by the player drives VideoScaleTypeUtils with the chosen scale type.
 * Callers reach the Listener for preparation, errors, completion and the first rendered frame.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.pf.common.utility.Log
import com.pf.common.utility.VideoScaleTypeUtils
import java.io.IOException

class TextureVideoView : TextureView, TextureView.SurfaceTextureListener {
    private var dataSourceSet = false
    private var surfaceAvailable = false
    private var prepared = false
    private var playRequested = false
    private var looping = false
    private var scaleType: VideoScaleTypeUtils.ScaleType? = null
    private var videoWidth: Float = 0.toFloat()
    private var videoHeight: Float = 0.toFloat()
    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var state: State? = null
    private var listener: Listener? = null
    /**
     * Used only in log messages to tell banners apart.
     */
    var bannerId: String = ""

    enum class State {
        UNINITIALIZED,
        PLAY,
        STOP,
        PAUSE,
        END
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPlayer()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initPlayer()
    }

    val duration: Int
        get() = if (mediaPlayer != null) {
            mediaPlayer!!.duration
        } else 0

    // the value is kept for the next prepared callback, and after preparation it also goes straight to the player
    fun setLooping(looping: Boolean) {
        this.looping = looping
        if (prepared) {
            mediaPlayer?.isLooping = looping
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setScaleType(scaleType: VideoScaleTypeUtils.ScaleType?) {
        this.scaleType = scaleType
    }

    /**
     * Reuses an existing player through reset(), which returns it to the idle state, and clears
     * any pending play request.
     */
    fun resetPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        } else {
            mediaPlayer!!.reset()
        }
        prepared = false
        playRequested = false
        state = State.UNINITIALIZED
    }

    fun initPlayer() {
        resetPlayer()
        setScaleType(VideoScaleTypeUtils.ScaleType.CENTER_CROP)
        setSurfaceTextureListener(this)
    }

    fun play() {
        if (!dataSourceSet) {
            Log.verbose(TAG, "play() was called but data source was not set, id: $bannerId")
            return
        }
        val player = mediaPlayer
        if (player != null) {
            // Recorded before the readiness checks so that a later prepared or surface callback
            // can carry out this request.
            playRequested = true
            if (!prepared) {
                Log.verbose(TAG, "play() was called but video is not prepared yet, waiting, id: $bannerId")
                return
            }
            if (!surfaceAvailable) {
                Log.verbose(TAG, "play() was called but view is not available yet, waiting, id: $bannerId")
                return
            }
            // UNINITIALIZED falls through to the first start. STOP and END rewind to 0 before
            // starting, so stop() followed by play() restarts from the beginning.
            val currentState = state
            if (currentState == State.PLAY) {
                Log.verbose(TAG, "play() was called but video is already playing, id: $bannerId")
                return
            } else if (currentState == State.PAUSE) {
                Log.verbose(TAG, "play() was called but video is paused, resuming, id: $bannerId")
                state = State.PLAY
                player.start()
                return
            } else if (currentState == State.END || currentState == State.STOP) {
                Log.verbose(TAG, "play() was called but video already ended, starting over, id: $bannerId")
                state = State.PLAY
                player.seekTo(0)
                player.start()
                return
            }
            state = State.PLAY
            Log.verbose(TAG, "play -> start, id: $bannerId")
            player.start()
        }
    }

    fun prepareVideo() {
        try {
            mediaPlayer!!.setOnVideoSizeChangedListener { mp, width, height ->
                videoWidth = width.toFloat()
                videoHeight = height.toFloat()
                VideoScaleTypeUtils.applyScaleType(this@TextureVideoView, videoWidth.toInt(), videoHeight.toInt(), scaleType)
            }
            mediaPlayer!!.setOnCompletionListener {
                state = State.END
                Log.verbose(TAG, "Video has ended, id: $bannerId")
                listener?.onCompletion()
            }
            // Returning true marks the error as handled, so MediaPlayer does not also invoke the
            // completion listener.
            mediaPlayer!!.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
                state = State.END
                Log.error(TAG, "Video has error: $what, extra: $extra, id: $bannerId")
                listener?.onError()
                true
            })
            mediaPlayer!!.prepareAsync()
            // The looping value stored by setLooping is applied here, because it can be set before
            // preparation finishes.
            mediaPlayer!!.setOnPreparedListener { player ->
                player?.setOnInfoListener { mp, what, extra ->
                  if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    listener?.onRenderingStart()
                  }
                  true
                }

                prepared = true

                player.isLooping = looping
                listener?.onPrepared()
                if (playRequested && surfaceAvailable) {
                    Log.verbose(TAG, "Player is prepared and play() was called, id: $bannerId")
                    play()
                }
            }
        } catch (t: Throwable) {
            Log.error(TAG, t.toString())
        }

    }

    fun setVideoUri(context: Context, uri: Uri) {
        resetPlayer()
        try {
            mediaPlayer!!.setDataSource(context, uri)
            dataSourceSet = true
            prepareVideo()
        } catch (e: IOException) {
            Log.debug(TAG, e.toString())
            listener?.onError()
        }

    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // The new Surface is handed to the player before the old one is released, so the player
        // never holds a released surface.
        val tempSurface = Surface(surfaceTexture)
        mediaPlayer!!.setSurface(tempSurface)
        surfaceAvailable = true
        surface?.release()
        surface = tempSurface
        if (dataSourceSet && playRequested && prepared) {
            Log.verbose(TAG, "View is available and play() was called, id: $bannerId")
            play()
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, i: Int, i1: Int) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture; the Surface wrapped around
     * it is released here as well.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        surfaceAvailable = false
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

    }

    fun stop() {
        // Cleared first, so a later prepared or surface callback cannot start playback after
        // stop().
        playRequested = false
        if (state == State.STOP) {
            Log.verbose(TAG, "stop() was called but video already stopped, id: $bannerId")
            return
        } else if (state == State.END) {
            Log.verbose(TAG, "stop() was called but video already ended, id: $bannerId")
            return
        }
        Log.verbose(TAG, "stop, id: $bannerId")
        state = State.STOP
        val player = mediaPlayer
        // The player is paused and rewound only while it is playing. State becomes STOP either
        // way, so the next play() seeks to 0.
        if (player!!.isPlaying) {
            player.pause()
            player.seekTo(0)
        }
    }
    /**
     * Callbacks from the player's event listeners, all delivered as the corresponding MediaPlayer
     * events arrive.
     */
    interface Listener {
        fun onPrepared()
        fun onError()
        fun onCompletion()
        fun onRenderingStart()
    }

    companion object {
        private val TAG = TextureVideoView::class.java.name
    }
}
