/*
 * Base dialog fragment for a popup with a title, description, action button, close icon and an
 * optional looping video. Subclasses supply the layout, initViews, clearViews and the action,
 * whose base versions throw. The view is inflated in onCreateView, and onActivityCreated then
 * binds texts and clicks and loads the video. Playback pauses and resumes with the fragment and
 * stops in onDestroy.
 */
package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import app.ids.BaseDialogFragment
import app.ids.ViewIds
import com.bumptech.glide.load.engine.DiskCacheStrategy
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.bumptech.glide.Glide

open class SurveyPopupDialog @JvmOverloads constructor(var isFromPush: Boolean) : BaseDialogFragment() {
    /**
     * Set by setVideoUri; loadVideo reads it only from onActivityCreated, so it must be set before
     * then to take effect.
     */
    private var videoUri: Uri? = null
    var videoView: VideoView? = null
    /**
     * When true, the next onResume dismisses the popup instead of restarting the video.
     */
    var dismissOnResume: Boolean = false

    override fun getTheme(): Int {
        // From API 27 on, the NoMarginsDialog style replaces the inherited theme.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            R.style.NoMarginsDialog
        } else {
            super.getTheme()
        }
    }

    open fun bindViews() {
        view?.findViewById<TextView>(ViewIds.title)?.setText(R.string.launcher_popup_survey_title)
        view?.findViewById<TextView>(ViewIds.description)?.setText(R.string.launcher_popup_survey_desc)
        view?.findViewById<Button>(ViewIds.button)?.setText(R.string.launcher_intro_survey_button)
        view?.findViewById<ImageView>(ViewIds.closeBtn)?.setOnClickListener { this.dismiss() }
        view?.findViewById<Button>(ViewIds.button)?.setOnClickListener {
            onActionClicked()
        }

        // Tapping anywhere on the root view also dismisses, while touches outside the dialog
        // window are ignored (see onStart).
        view?.setOnClickListener { this.dismiss() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindViews()
        loadVideo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initViews runs before this view is returned, so getView() is still null inside it.
        val view = inflater.inflate(layoutResId, container, /*attachToRoot=*/false)
        initViews()
        return view
    }

    /**
     * Like initViews, clearViews and layoutResId, the base version throws, so every subclass must
     * override it.
     */
    open fun onActionClicked() {
        throw java.lang.NullPointerException()
    }

    open fun initViews() {
        throw java.lang.NullPointerException()
    }

    open fun clearViews() {
        throw java.lang.NullPointerException()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the prepared listener first means a later prepare callback no longer sets
        // looping or info handling.
        videoView?.setOnPreparedListener(null)
        videoView?.stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
        // The placeholder is shown again on pause and hidden again only when the info listener
        // reports that rendering has started.
        view?.findViewById<ImageView>(ViewIds.videoPlaceHolder)?.setVisibility(View.VISIBLE)
    }

    override fun onResume() {
        super.onResume()
        if (dismissOnResume) {
            dismiss()
        } else {
            videoView?.start()
        }
    }


    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
    }

    /** Layout inflated in onCreateView; supplied by subclasses. */
    open val layoutResId: Int
        get() {
            throw java.lang.NullPointerException()
        }


    fun loadVideo() {
        val uri = videoUri
        val videoThumbnailUri = uri
        // Nothing happens for a null uri or one whose string is empty, so the videoView field
        // keeps its previous value.
        if (videoThumbnailUri != null && videoThumbnailUri.toString().isNotEmpty()) {
            var videoView = view?.findViewById<VideoView>(ViewIds.video)
            if (videoView != null) {
                videoView.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                    // Hide the placeholder once the first video frame is rendered.
                    mediaPlayer.setOnInfoListener { mp: MediaPlayer?, what: Int, extra: Int ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            view?.findViewById<ImageView>(ViewIds.videoPlaceHolder)?.setVisibility(View.GONE)
                            return@setOnInfoListener true
                        }
                        false
                    }
                    mediaPlayer.isLooping = true
                }
                videoView.setVideoURI(videoUri)
            }
            // Assigned even when the layout has no video view; that leaves it null, so pause,
            // resume and destroy skip their playback calls.
            this.videoView = videoView

            try {
                view?.findViewById<ImageView>(ViewIds.videoPlaceHolder)?.let {
                    // Glide loads the same uri into the placeholder image, showing white until the
                    // image arrives.
                    Glide.with(it.context)
                        .load(videoThumbnailUri)
                        .placeholder(ColorDrawable(Color.WHITE))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(it)
                }

            } catch (e: Exception) {
            }
        }
    }

    fun setVideoUri(uri: Uri) {
        videoUri = uri
    }
}
