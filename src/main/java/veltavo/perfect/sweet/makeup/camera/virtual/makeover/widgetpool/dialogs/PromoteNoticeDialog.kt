/*
 * Shows a promotional popup. Setters only store the texts, media paths and try button, and
 * onCreate applies them to the layout, so they take effect only if called before the dialog is
 * created. An image shows its media area at once, while a video reveals it only after playback is
 * prepared, then loops. The try button appears only with both a label and a deeplink; it passes
 * the deeplink to the listener and closes the dialog. Close and background taps just close it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs

import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.bumptech.glide.Glide
import ad.dialog.BaseDialog
import app.appinfo.PfCommons as UiHandler
import app.util.StringUtils2

class PromoteNoticeDialog(activity: Activity) : BaseDialog(activity, R.layout.promote_notice_dialog, R.style.AppThemeNoAnim) {

    @FunctionalInterface
    interface TryButtonListener {
        fun onTryButtonClick(deeplink: String)
    }

    private var titleText: Spanned? = null
    private var descriptionText: Spanned? = null
    private var tryButtonListener: TryButtonListener? = null
    /**
     * These default to empty strings, so bindTexts overwrites the layout's text unless a setter
     * passed null.
     */
    private var topTitle: String? = ""
    private var topSubTitle: String? = ""
    private var tryText: String? = ""
    private var deeplink: String? = ""
    private var imagePath: String? = ""
    private var videoPath: String? = ""
    /**
     * Looked up on first use, so setCloseButtonVisible changes the view immediately instead of
     * waiting for onCreate.
     */
    val closeButton: View by lazy { findViewById(R.id.close) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindTexts()
        setupMedia()
        setupTryButton()

        closeButton.setOnClickListener { onCloseClick(this, it) }
        findViewById<View>(R.id.background).setOnClickListener { onBackgroundClick(this, it) }
    }

    private fun setupMedia() {
        // With neither path set, the media area is left as the layout defines it.
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(videoPath)) {
            return
        }
        val container = findViewById<View>(R.id.mediaContent)
        if (!TextUtils.isEmpty(imagePath)) {
            container.visibility = View.VISIBLE
            val view = findViewById<ImageView>(R.id.image)
            view.visibility = View.VISIBLE
            Glide.with(activity).load(imagePath).into(view)
        }
        // If both paths are set, both the image and the video are made visible.
        if (!TextUtils.isEmpty(videoPath)) {
            val video = findViewById<VideoView>(R.id.video)
            video.visibility = View.VISIBLE
            video.setVideoPath(videoPath)
            // Unlike the image branch, the container is not shown here; onVideoPrepared shows it
            // once the video can play.
            video.setOnPreparedListener { onVideoPrepared(video, container, it) }
        }
    }

    private fun bindTexts() {
        if (topTitle != null) {
            findViewById<TextView>(R.id.topTitle).text = topTitle
        }
        if (topSubTitle != null) {
            findViewById<TextView>(R.id.topSubTitle).text = topSubTitle
        }
        if (titleText != null) {
            findViewById<TextView>(R.id.title).text = titleText
        }
        if (descriptionText != null) {
            findViewById<TextView>(R.id.description).text = descriptionText
        }
    }

    private fun setupTryButton() {
        if (StringUtils2.isEmpty(tryText) || StringUtils2.isEmpty(deeplink)) {
            return
        }
        findViewById<TextView>(R.id.tryIt).apply {
            visibility = View.VISIBLE
            setOnClickListener { onTryClick(this@PromoteNoticeDialog, it) }
            text = tryText
        }
    }

    fun setTitleAndDescription(title: String?, description: String?) {
        // An empty title or description leaves the field null, so bindTexts keeps the layout's
        // text. Otherwise the HTML markup becomes styled text.
        titleText = if (StringUtils2.isEmpty(title)) null else Html.fromHtml(title)
        descriptionText = if (StringUtils2.isEmpty(description)) null else Html.fromHtml(description)
    }


    fun setTryButton(tryText: String, deeplink: String, tryButtonClick: TryButtonListener) {
        this.tryText = tryText
        this.deeplink = deeplink
        tryButtonListener = tryButtonClick
    }

    fun setCloseButtonVisible(visible: Boolean) {
        closeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setImagePath(path: String) {
        imagePath = path
    }

    fun setTopSubTitle(topSubTitle: String?) {
        this.topSubTitle = topSubTitle
    }

    fun setTopTitle(topTitle: String?) {
        this.topTitle = topTitle
    }

    fun setVideoPath(path: String) {
        videoPath = path
    }

    companion object {
        private fun onVideoPrepared(video: VideoView, container: View, mp: MediaPlayer) {
            video.start()
            // Looping is set on the MediaPlayer handed to the prepared callback, so the video
            // restarts when it ends.
            mp.isLooping = true
            // Showing the container is posted to the UI handler instead of being done inside the
            // callback.
            UiHandler.post { showView(container) }
        }

        private fun onTryClick(dialog: PromoteNoticeDialog, it: View) {
            // This click is wired only when setupTryButton found a non-empty deeplink. The dialog
            // is dismissed after the listener runs.
            dialog.tryButtonListener?.onTryButtonClick(dialog.deeplink!!)
            dialog.dismiss()
        }

        private fun showView(view: View) {
            view.visibility = View.VISIBLE
        }

        private fun onCloseClick(dialog: PromoteNoticeDialog, view: View) {
            dialog.dismiss()
        }

        private fun onBackgroundClick(dialog: PromoteNoticeDialog, view: View) {
            dialog.dismiss()
        }
    }
}
