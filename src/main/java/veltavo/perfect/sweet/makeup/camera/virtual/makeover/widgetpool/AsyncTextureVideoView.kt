/*
 * Plays a video into a TextureView through a MediaPlayer that lives on a private HandlerThread.
 * Public methods check the released flag and post work to that thread, where the private methods
 * change the player and the readiness flags. Playback needs a data source, a finished prepare, an
 * available surface and a play request, and whichever of these arrives last triggers playInternal.
 * Player events go back to the PlaybackListener through runOnUiThread. release must be called to
 * quit the thread; finalize only logs when it was not.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import com.pf.common.utility.Log
import com.pf.common.utility.VideoScaleTypeUtils
import app.appinfo.PfCommons as ThreadUtils
import java.io.IOException
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class AsyncTextureVideoView : TextureView, TextureView.SurfaceTextureListener {
    /**
     * The single worker thread for this view; posting every player call here keeps player calls
     * and flag updates in order without locks.
     */
    private val handlerThread: HandlerThread
    private val handler: Handler
    private var mediaPlayer: MediaPlayer? = null
    private var videoHeight = 0f
    private var videoWidth = 0f
    private var dataSourceSet = false
    private var surfaceAvailable = false
    private var prepared = false
    private var playRequested = false
    private var scaleType: VideoScaleTypeUtils.ScaleType? = null
    private var state: State? = null
    private var surface: Surface? = null
    private var looping = false
    /**
     * Guards the public entry points, since work posted after the looper quits would never run.
     */
    private val released = AtomicBoolean(false)
    /**
     * Atomic because it is written on the caller's thread and read on the player thread in the
     * prepared callback.
     */
    private val playVideoAfterPrepare = AtomicBoolean(false)
    @Volatile
    var bannerId = ""
    private var listener: PlaybackListener? = null
    private val childViews: MutableMap<Int, View> = LinkedHashMap()

    enum class State {
        UNINITIALIZED, PLAY, STOP, PAUSE, END
    }

    /**
     * The init block at the end of the class runs before this body, so handlerThread is already
     * started and has a looper.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        handler = Handler(handlerThread.looper)
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        handler = Handler(handlerThread.looper)
        init()
    }

    /**
     * Before prepare the value is only stored; the prepared callback applies it to the player.
     */
    private fun setLoopingImp(looping: Boolean) {
        this.looping = looping
        if (!prepared) {
            return
        }
        mediaPlayer?.setLooping(looping)
    }

    private fun setScaleType(scaleType: VideoScaleTypeUtils.ScaleType) {
        this.scaleType = scaleType
    }

    private fun seekPlayer(millis: Int) {
        mediaPlayer?.seekTo(millis)
    }

    /**
     * If there is no player, the state stays unchanged. Otherwise the state becomes PAUSE even
     * when the player was not playing, so the next playInternal resumes with start() and no seek.
     */
    fun pausePlayback() {
        if (state == State.PAUSE) {
            Log.verbose(TAG, "pause() was called but video already paused, id: $bannerId")
            return
        }
        if (state == State.STOP) {
            Log.verbose(TAG, "pause() was called but video already stopped, id: $bannerId")
            return
        }
        if (state == State.END) {
            Log.verbose(TAG, "pause() was called but video already ended, id: $bannerId")
            return
        }
        val mediaPlayer = mediaPlayer
        if (mediaPlayer != null) {
            state = State.PAUSE
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
        }
    }

    /**
     * The flag and the listener notice are updated before the released check, and then the real
     * start is queued on the player thread.
     */
    fun play2() {
        setPlayVideoAfterPrepare(true)
        listener?.onPlayVideoAfterPrepareChanged(true)
        if (released.get()) {
            return
        }
        handler.post { playInternal() }
    }

    private fun playInternal() {
        if (!dataSourceSet) {
            Log.verbose(TAG, "play() was called but data source was not set, id: $bannerId")
            return
        }
        val mediaPlayer = mediaPlayer
        if (mediaPlayer != null) {
            // Recorded before the readiness checks, so a later prepared or surface-available
            // callback can finish this request.
            playRequested = true
            if (!prepared) {
                Log.verbose(
                    TAG,
                    "play() was called but video is not prepared yet, waiting, id: $bannerId"
                )
                return
            }
            if (!surfaceAvailable) {
                Log.verbose(
                    TAG,
                    "play() was called but view is not available yet, waiting, id: $bannerId"
                )
                return
            }
            if (state == State.PLAY) {
                Log.verbose(TAG, "play() was called but video is already playing, id: $bannerId")
                return
            }
            if (state == State.PAUSE) {
                Log.verbose(TAG, "play() was called but video is paused, resuming, id: $bannerId")
                state = State.PLAY
                mediaPlayer.start()
            } else if (state == State.END || state == State.STOP) {
                Log.verbose(
                    TAG,
                    "play() was called but video already ended, starting over, id: $bannerId"
                )
                state = State.PLAY
                mediaPlayer.seekTo(0)
                mediaPlayer.start()
            } else {
                state = State.PLAY
                Log.verbose(TAG, "play -> start, id: $bannerId")
                mediaPlayer.start()
            }
        }
    }

    /**
     * The MediaPlayer is created on the handler thread, whose looper delivers these callbacks, so
     * they can change state and flags directly.
     */
    private fun prepareMediaPlayer() {
        try {
            mediaPlayer!!
                    .setOnVideoSizeChangedListener { mp: MediaPlayer?, width: Int, height: Int ->
                        videoWidth = width.toFloat()
                        videoHeight = height.toFloat()
                        ThreadUtils.runOnUiThread { listener?.onVideoSizeChanged(videoWidth, videoHeight) }
                    }
            mediaPlayer!!
                    .setOnCompletionListener { mp: MediaPlayer? ->
                        state = State.END
                        Log.verbose(TAG, "Video has ended, id: $bannerId")
                        ThreadUtils.runOnUiThread { listener?.onCompletion() }
                    }
            mediaPlayer!!
                    .setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
                        state = State.END
                        Log.error(
                            TAG,
                            "Video has error: $what, extra: $extra, id: $bannerId"
                        )
                        ThreadUtils.runOnUiThread { listener?.onError() }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        true
                    }
            mediaPlayer!!
                    .prepareAsync()
            mediaPlayer!!.setOnPreparedListener { stream: MediaPlayer ->
                stream.setOnInfoListener { mp: MediaPlayer?, what: Int, extra: Int ->
                    ThreadUtils.runOnUiThread { listener?.onInfo() }
                    true
                }
                prepared = true
                stream.isLooping = looping
                val playListener = listener
                if (playListener != null) {
                    // With a listener set, the play-after-prepare flag starts playback here, and
                    // onStart is posted whether or not it did.
                    if (isPlayVideoAfterPrepare()) {
                        playInternal()
                    }
                    ThreadUtils.runOnUiThread { playListener.onStart() }
                }
                // Covers a play request made before prepare finished; if playback already started
                // above, playInternal returns at its PLAY check.
                if (playRequested && surfaceAvailable) {
                    Log.verbose(
                        TAG,
                        "Player is prepared and play() was called, id: $bannerId"
                    )
                    playInternal()
                }
            }
        } catch (t: Throwable) {
            Log.errorThrowable(TAG, "prepare mediaPlayer failed", t)
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // The Surface is attached on the player thread, so it cannot interleave with resetPlayer
        // or stopPlayback. surfaceAvailable is set only if a player exists at that moment.
        handler.post {
            val player = mediaPlayer
            if (player != null) {
                surface = Surface(surfaceTexture)
                player.setSurface(surface)
                surfaceAvailable = true
                if (dataSourceSet && playRequested && prepared) {
                    Log.verbose(TAG, "View is available and play() was called, id: $bannerId")
                    playInternal()
                }
            }
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true lets the view release the SurfaceTexture. The Surface made from it is
        // released on the player thread.
        handler.post {
            surfaceAvailable = false
            this.surface?.release()
            this.surface = null
        }
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    fun release() {
        // compareAndSet makes a second release a no-op; quitSafely still runs messages that are
        // already due.
        if (released.compareAndSet(false, true)) {
            handlerThread.quitSafely()
            listener = null
        }
    }

    fun seekTo(millis: Int) {
        if (released.get()) {
            return
        }
        handler.post { seekPlayer(millis) }
    }

    fun setDataSource(
        context: Context,
        uri: Uri
    ) {
        if (released.get()) {
            return
        }
        handler.post { setDataSourceImp(context, uri) }
    }

    /**
     * Resetting first means the data source is always set on an idle or new player. On IOException
     * the listener gets onError and prepare is not started.
     */
    private fun setDataSourceImp(context: Context, uri: Uri) {
        resetPlayer()
        try {
            mediaPlayer!!.setDataSource(context, uri)
            dataSourceSet = true
            prepareMediaPlayer()
        } catch (e: IOException) {
            Log.debug(TAG, e.toString())
            ThreadUtils.runOnUiThread { listener?.onError() }
        }
    }

    fun stop() {
        if (released.get()) {
            return
        }
        handler.post { stopPlayback() }
    }

    /**
     * Releases the player completely, and playInternal does nothing until setDataSource creates a
     * new one through resetPlayer.
     */
    fun stopPlayback() {
        Log.verbose(TAG, "stopPlayback, id: $bannerId")
        val mediaPlayer = mediaPlayer
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop()
            } catch (t: Throwable) {
                Log.error(TAG, t.toString())
            }
            try {
                mediaPlayer.release()
            } catch (t: Throwable) {
                Log.errorThrowable(TAG, "release mediaPlayer failed", t)
            }
            state = State.UNINITIALIZED
            this.mediaPlayer = null
        }
        surface?.release()
        surface = null
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        if (!released.get()) {
            val e = IllegalStateException("Doesn't quit handlerThread")
            Log.wtf(TAG, "Doesn't quit handlerThread", e)
        }
    }

    /**
     * Creates the player on first use and attaches the current surface if one is ready; otherwise
     * reuses it. Either way prepared, playRequested and state are cleared, so the next source must
     * be prepared and requested again.
     */
    private fun resetPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            val texture = surfaceTexture
            if (surfaceAvailable && texture != null) {
                surface = Surface(texture)
                mediaPlayer!!.setSurface(surface)
            }
        } else {
            // reset() returns the player to its idle state, which setDataSource requires.
            mediaPlayer!!.reset()
        }
        prepared = false
        playRequested = false
        state = State.UNINITIALIZED
    }

    fun setLooping(looping: Boolean) {
        if (released.get()) {
            return
        }
        handler.post { setLoopingImp(looping) }
    }

    fun postPause() {
        if (released.get()) {
            return
        }
        handler.post { pausePlayback() }
    }

    /**
     * Counterpart of play2: it clears the play-after-prepare flag so a pending prepare will not
     * start playback, then queues a pause.
     */
    fun pause2() {
        setPlayVideoAfterPrepare(false)
        listener?.onPlayVideoAfterPrepareChanged(false)
        postPause()
    }

    fun setListener(l: PlaybackListener?) {
        listener = l
    }

    fun setPlayVideoAfterPrepare(playVideoAfterPrepare: Boolean) {
        this.playVideoAfterPrepare.set(playVideoAfterPrepare)
    }

    /**
     * Posted so that the player is created on the handler thread and its callbacks are delivered
     * there.
     */
    fun init() {
        handler.post {
            resetPlayer()
            setScaleType(VideoScaleTypeUtils.ScaleType.CENTER_CROP)
            // Registered only after resetPlayer, so onSurfaceTextureAvailable always finds a
            // player to attach the surface to.
            surfaceTextureListener = this
        }
    }

    fun isPlayVideoAfterPrepare(): Boolean {
        return playVideoAfterPrepare.get()
    }

    interface PlaybackListener {
        fun onVideoSizeChanged(width: Float, height: Float)
        fun onStart()
        fun onCompletion()
        fun onError()
        fun onInfo()
        fun onPlayVideoAfterPrepareChanged(playVideoAfterPrepare: Boolean)
    }

    companion object {
        private const val TAG = "AsyncTextureVideoView:"
    }

    /**
     * Runs before the bodies of both secondary constructors, which read handlerThread.looper.
     */
    init {
        handlerThread = HandlerThread("AsyncPlayer")
        handlerThread.start()
    }
}
