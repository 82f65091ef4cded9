/*
 * A VideoView that sizes itself from a stored video resolution, taken either from setVideoSize or
 * from the file's metadata. Until both width and height are known, it measures like a plain view.
 * Once they are known, it either fits the video to the offered width or covers the whole screen
 * while keeping the aspect ratio. Play, pause and stop requests go through performAction and are
 * ignored unless the view is visible.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool

import android.content.Context
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.VideoView
import com.pf.common.utility.Log

/**
 * video view
 */
class BannerVideoView : VideoView {
    /**
     * Video resolution in pixels; zero means unknown, and both onMeasure and updateVideoViewSize
     * then skip aspect-ratio sizing.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var useVideoViewSize = false

    enum class VideoAction {
        PLAY, PAUSE, STOP
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * From Android O on, this tells VideoView to request no audio focus when playback starts; on
     * older versions nothing happens.
     */
    fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }
    }

    fun performAction(action: VideoAction) {
        // Both INVISIBLE and GONE drop the action, so a hidden banner neither starts nor stops
        // playback.
        if (visibility != View.VISIBLE) {
            return;
        }

        when (action) {
            BannerVideoView.VideoAction.PLAY -> this.start()
            BannerVideoView.VideoAction.PAUSE -> this.pause()
            BannerVideoView.VideoAction.STOP -> this.stopPlayback()
        }
    }

    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
    }

    fun updateVideoViewSize() {
        if (videoWidth > 0 && videoHeight > 0 && visibility == View.VISIBLE) {
            // Requires the parent to be a RelativeLayout; for any other layout params the cast
            // throws.
            val params = this.layoutParams as RelativeLayout.LayoutParams
            val videoWidthHeightRatio = videoWidth.toFloat() / videoHeight
            val screenWidthHeightRatio = resources.displayMetrics.widthPixels.toFloat() / resources.displayMetrics.heightPixels
            Log.verbose(TAG, "[updateVideoViewSize] videoWidth = $videoWidth, videoHeight = $videoHeight")
            Log.verbose(TAG, "[updateVideoViewSize] screen width = ${resources.displayMetrics.widthPixels}, screenRatio = $screenWidthHeightRatio")

            // Example: a 1920x1080 video (ratio 1.78) on a 1080x2340 screen (ratio 0.46) keeps
            // height 2340 and gets width 2340*1920/1080 = 4160, so the frame overflows the screen
            // sideways instead of leaving bars.
            if (videoWidthHeightRatio > screenWidthHeightRatio) { // 手機比較小
                params.height = resources.displayMetrics.heightPixels
                params.width = params.height * videoWidth / videoHeight
            } else {
                params.width = resources.displayMetrics.widthPixels
                params.height = params.width * videoHeight / videoWidth
            }

            Log.verbose(TAG, "[updateVideoViewSize] params.width = ${params.width}, params.height = ${params.height}")
            // Positions the view at the parent's top-left with the new size right away, without
            // waiting for a layout pass.
            layout(0, 0, params.width, params.height)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (videoWidth != 0 && videoHeight != 0) {
            if (useVideoViewSize) {
                Log.verbose(TAG, "[onMeasure] width = $videoWidth, height = $videoHeight")
                // Example: an offered width of 1000 for a 1920x1080 video gives a measured size of
                // about 1000x562; heightMeasureSpec is not consulted.
                val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
                // scale both sides by the width ratio to keep the video's aspect ratio
                val widthRatio = width / videoWidth.toFloat()

                setMeasuredDimension((videoWidth * widthRatio).toInt(), (videoHeight * widthRatio).toInt())
            } else {
                var width = resources.displayMetrics.widthPixels
                var height = resources.displayMetrics.heightPixels
                // Same cover rule as updateVideoViewSize: the screen side that would fall short is
                // kept, and the other side grows past the screen.
                if (videoWidth.toFloat() / videoHeight > width.toFloat() / height) { // 手機比較小
                    width = height * videoWidth / videoHeight
                } else {
                    height = width * videoHeight / videoWidth
                }
                Log.verbose(TAG, "[onMeasure] width = $width, height = $height")
                setMeasuredDimension(width, height)
            }
        } else {
            setMeasuredDimension(
                View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
            )
        }
    }

    fun setVideoSizeByVideoFile(videoPath: String) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            // If an entry is missing, Integer.valueOf throws; the catch then keeps the previous
            // size, and finally frees the retriever in every case.
            val width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
            val height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
            videoWidth = width
            videoHeight = height
            Log.debug(TAG, "setVideoSizeByVideoFile width:$videoWidth, height:$videoHeight")
        } catch (e: Throwable) {
            Log.debug(TAG, "setVideoSizeByVideoFile failed:$e")
        } finally {
            retriever.release()
        }

    }

    fun setIsUseVideoViewSize(useVideoViewSize: Boolean) {
        this.useVideoViewSize = useVideoViewSize
    }

    companion object {
        private const val TAG = "LauncherVideoView"
    }
}
