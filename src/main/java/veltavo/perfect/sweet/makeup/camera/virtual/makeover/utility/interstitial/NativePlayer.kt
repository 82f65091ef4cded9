/*
 * Shows a full-screen promotional banner as an interstitial inside a container view of the given
 * activity, as either a looping video or a still image. A lazily built Single takes the banner
 * item from the response created at construction. showIfReady subscribes to it on the main thread,
 * and showInterstitialView then inflates the layout once, wires the video callbacks, clicks and
 * debug text, and waits for the first layout to choose video or image and fade in the close
 * button. displayedBannerItem, interstitialView and videoView stay null until that first show, so
 * the lifecycle methods check them before use.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import bannerkit.BannerDisplay as BannerItem
import bannerkit.BannerResponse

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerFactory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.BannerVideoView

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.pf.common.utility.Log

import app.cpu.DebugFlags

import app.interstitial.InterstitialEventCallback
import app.interstitial.InterstitialPlayer
import app.interstitial.InterstitialStateCallback

import rx.ErrorConsumers

import app.util.ClickThrottler
import app.util.CollectionUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
/**
 * The constructor values are kept for the player's lifetime, and showIfReady passes the callbacks,
 * container id and activity on to showInterstitialView.
 */
class NativePlayer(private val stateCallback: InterstitialStateCallback,
                   private val eventCallback: InterstitialEventCallback,
                   private val containerId: Int,
                   private val activity: FragmentActivity,
                   private val support: BaseFragmentActivity.Support) : InterstitialPlayer {

    /**
     * Read once in init and may be null; if it is, bannerItemSingle fails and showInterstitialView
     * is never reached.
     */
    private val promoteSubscriptionItem: BannerResponse?

    private var displayedBannerItem: BannerItem? = null

    /**
     * Bound by bindVideoView during the first show; until then onStart and pause do nothing.
     */
    private var videoView: BannerVideoView? = null

    /**
     * Set on the first show and reused afterwards; hide returns early while it is still null.
     */
    private var interstitialView: View? = null

    /**
     * One throttler wraps both the banner click and the close click.
     */
    private val clickHelper = ClickThrottler()

    /**
     * With the test flag on, the callable runs again for every subscriber; otherwise cache() runs
     * it once and replays the same item or the same error to later subscribers, including canShow.
     */
    private val bannerItemSingle: Single<BannerItem> by lazy {
        Single.fromCallable {
            val bannerItem = promoteSubscriptionItem?.bannerItem
            if (bannerItem == null) {
                Log.debug(TAG, "no interstitial banner item found, caller must handle in error callback")
            }
            // When there is no item, the !! throws, which fails the Single, so subscribers get an
            // error instead of a null.
            bannerItem!!
        }.let {
            when {
                TestConfigHelper.getInstance().isEnableChangePromoteBannerOnResume -> it
                else -> it.cache()
            }
        }
    }

    init {
        this.promoteSubscriptionItem = BannerFactory.createBanner(BannerUtils.BannerAdUnitType.PROMOTE_SUBSCRIPTION) as BannerResponse?
    }


    override fun onStart() {
        Log.debug(TAG, "play video")
        videoView?.performAction(BannerVideoView.VideoAction.PLAY)
    }

    override fun pause() {
        Log.debug(TAG, "pause video")
        videoView?.performAction(BannerVideoView.VideoAction.PAUSE)
    }

    override fun hide() {
        Log.debug(TAG, "hide interstitial view")

        if (interstitialView == null) {
            return
        }

        // Playback is paused and its source replaced before the fade starts.
        videoView?.apply {
            performAction(BannerVideoView.VideoAction.PAUSE)
            setVideoURI(Uri.parse(""))
        }

        // With only an end value, the animator fades from the current alpha to 0 over the set's
        // 500 ms; the views become GONE only when it ends, so they stay visible during the fade.
        ObjectAnimator.ofFloat<View>(interstitialView, View.ALPHA, 0f).apply {
            AnimatorSet().let {
                it.duration = 500L
                it.play(this)
                it.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        interstitialView?.visibility = View.GONE
                        videoView?.visibility = View.GONE
                    }
                })
                it
            }.start()
        }
    }

    override fun destroy() {
        Log.debug(TAG, "destroy video")
        // Only the listeners are detached, so later prepare, completion or error events no longer
        // call back into this player; playback itself is not stopped here.
        videoView?.let {
            it.setOnPreparedListener(null)
            it.setOnCompletionListener(null)
            it.setOnErrorListener(null)
        }
    }

    override fun showIfReady() {
        Log.debug(TAG, "set up interstitial page")
        // Results are observed on the main thread because showInterstitialView touches views; the
        // subscription is handed to support, and a missing banner ends in the logging error
        // consumer instead of showing anything.
        support.addDisposable(bannerItemSingle.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { this.showInterstitialView(it, eventCallback, stateCallback, containerId, activity) },
                        ErrorConsumers.LOGGER))
    }

    override fun canShow() = when {
        // With the test flag on, readiness only reflects whether a banner was already displayed;
        // otherwise any emitted item means true, and a missing item surfaces as an error, not
        // false.
        TestConfigHelper.getInstance().isEnableChangePromoteBannerOnResume -> Single.just(displayedBannerItem != null)
        else -> bannerItemSingle.map { true }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    override fun markFinished() {
    }

    override fun onBackPressed() {
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun onPostResume() {
    }

    override fun onTrimMemory(level: Int) {
    }

    override fun onUserLeaveHint() {
    }

    private fun fadeInView(view: View, eventCallback: InterstitialEventCallback) {
        val fadeAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)

        val async = AnimatorSet()
        async.duration = 500L
        // The fade starts 1500 ms after start() and lasts 500 ms, so the close button is fully
        // opaque about 2000 ms after start.
        async.startDelay = 1500L
        async.play(fadeAnimator)
        async.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                view.visibility = View.VISIBLE
                view.alpha = 0f
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The close action is attached only after the fade ends, so the button does
                // nothing while it is still appearing.
                view.setOnClickListener(clickHelper.throttleClick { eventCallback.onClose() })
            }
        })
        async.start()
    }

    private fun showInterstitialView(bannerItem: BannerItem,
                                     eventCallback: InterstitialEventCallback,
                                     stateCallback: InterstitialStateCallback,
                                     containerId: Int,
                                     activity: FragmentActivity) {
        Log.debug(TAG, "set up interstitial view by banner item " + bannerItem)

        // Recorded before any view work so canShow and onVideoError can read the item being shown.
        displayedBannerItem = bannerItem
        activity.findViewById<ViewGroup>(containerId).let {
            it.visibility = View.VISIBLE
            it.alpha = 1f

            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (interstitialView == null) {
                // With attachToRoot true, inflate returns the container itself, so
                // interstitialView, the later view lookups, the click listener and hide's fade all
                // act on the container; the null check keeps later shows from inflating again.
                interstitialView = inflater.inflate(R.layout.activity_promote_subscirbe, it, true)
            }
        }

        // Must follow the inflation because it looks up the video view inside interstitialView.
        bindVideoView()

        val background = interstitialView!!.findViewById<ImageView>(R.id.promote_background)
        val debugMessageView = interstitialView!!.findViewById<TextView>(R.id.banner_debug_message)
        showDebugMessage(debugMessageView, bannerItem.adUnitItemID, promoteSubscriptionItem!!)
        stateCallback.onShow(bannerItem.adUnitItemID)
        // A tap anywhere on the view reports a banner click with the item's id and action URL.
        interstitialView!!.setOnClickListener(clickHelper.throttleClick {
            eventCallback.onBannerClick(bannerItem.adUnitItemID, bannerItem.actionUrl)
        })

        val closeButton = interstitialView!!.findViewById<View>(R.id.promote_close_btn)
        // Deferred until the background has been laid out so its width and height are real; the
        // listener removes itself, so this setup runs once per show.
        background.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.debug(TAG, "[loadImageFromBanner] isVideo:" + bannerItem!!.isVideo)
                background.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Records the first measured size so later layout passes reload the banner only
                // when the size changes.
                background.addOnLayoutChangeListener(ImageSizeListener(background.width, background.height))

                // An image banner keeps the video paused and INVISIBLE, so it still takes layout
                // space; a video banner is sized from its file before the URI is set.
                if (!bannerItem.isVideo) {
                    pause()
                }

                videoView!!.visibility = if (bannerItem.isVideo) View.VISIBLE else View.INVISIBLE
                if (bannerItem.isVideo) {
                    videoView!!.setVideoSizeByVideoFile(bannerItem.videoPath)
                    videoView!!.updateVideoViewSize()
                    Log.debug(TAG, "[loadImageFromBanner] video path:" + bannerItem.videoPath)
                }
                videoView!!.abandonAudioFocus()
                videoView!!.setVideoURI(Uri.parse(if (bannerItem.isVideo) bannerItem.videoPath else ""))

                bannerItem.loadImage(activity, background, false, TAG)
                fadeInView(closeButton, eventCallback)
            }
        })
    }

    /**
     * Holds the last seen size of its view. For example, when created with 1080x1920, a layout
     * pass at 1080x1920 does nothing, while one at 1920x1080 stores the new size and reloads the
     * cached banner image once.
     */
    internal inner class ImageSizeListener(private var width: Int, private var height: Int) : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (view.width != width || view.height != height) {
                width = view.width
                height = view.height
                BannerLoader.showCachedBanner(view.context, view as ImageView, TAG)
            }
        }
    }

    /**
     * In debug mode, shows the current item id followed by the id of each banner left in the
     * response, one per line, such as Current, A, Remained, B, C; otherwise it clears and hides
     * the text.
     */
    private fun showDebugMessage(messageView: TextView, current: String, banner: BannerResponse) {
        if (DebugFlags.isDebugMode()) {
            var debugMessage = "Current:\n$current"
            val remainedBanner = banner.banners

            if (!CollectionUtils.isEmpty(remainedBanner)) {
                debugMessage += "\nRemained:"
                // Destructuring takes the first component of each banner as its id.
                for ((adUnitItemID) in remainedBanner) {
                    debugMessage += "\n" + adUnitItemID
                }
            }

            messageView.text = debugMessage
            messageView.visibility = View.VISIBLE
        } else {
            messageView.text = ""
            messageView.visibility = View.GONE
        }
    }

    /**
     * Routes the video view's prepare, completion and error events to this player's handlers;
     * destroy clears the same three listeners.
     */
    private fun bindVideoView() {
        videoView = interstitialView!!.findViewById(R.id.promote_video)
        videoView!!.setOnPreparedListener { mediaPlayer -> this@NativePlayer.onVideoPrepared(mediaPlayer) }
        videoView!!.setOnCompletionListener { mediaPlayer -> this@NativePlayer.onVideoCompletion(mediaPlayer) }
        videoView!!.setOnErrorListener { mediaPlayer, what, extra -> onVideoError(mediaPlayer, what, extra) }
    }

    private fun onVideoPrepared(mediaPlayer: MediaPlayer) {
        // The info listener is attached to each prepared player so the background can be cleared
        // when the first frame renders.
        mediaPlayer.setOnInfoListener { _, what, _ -> this@NativePlayer.onVideoInfo(what) }

        Log.debug(TAG, "[onPrepared] Start")
        val videoWidth = mediaPlayer.videoWidth
        val videoHeight = mediaPlayer.videoHeight
        // The view is sized to the decoded video dimensions before playback starts.
        videoView!!.setVideoSize(videoWidth, videoHeight)
        Log.debug(TAG, "[onPrepared] videoWidth = $videoWidth, videoHeight = $videoHeight")
        // Looping makes the video repeat, and onVideoCompletion also restarts playback whenever
        // completion is reported.
        mediaPlayer.isLooping = true
        videoView!!.start()
        Log.debug(TAG, "[onPrepared] end")
    }

    private fun onVideoCompletion(mediaPlayer: MediaPlayer) {
        Log.debug(TAG, "[setOnCompletionListener]")
        videoView!!.start()
    }

    private fun onVideoError(mediaPlayer: MediaPlayer, error: Int, extra: Int): Boolean {
        Log.debug(TAG, "[OnError] - Error code: $error Extra code: $extra")
        // Reloads the source of the displayed item when one is recorded; any failure while
        // resetting is logged and swallowed.
        val bannerItem = displayedBannerItem
        if (bannerItem != null) {
            try {
                videoView!!.setVideoURI(
                        Uri.parse(if (bannerItem.isVideo) bannerItem.videoPath else ""))
            } catch (e: Throwable) {
                Log.errorThrowable(TAG, "[OnError] Try catch it.", e)
            }
        }
        // Returning true reports the error to the media player as handled.
        return true
    }

    private fun onVideoInfo(what: Int): Boolean {
        // Once the first frame renders, the view's background is made transparent so the video
        // frames show through.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoView!!.setBackgroundColor(Color.TRANSPARENT)
        }
        return true
    }


    companion object {
        private const val TAG = "InterstitialNativePlayer"
    }


}
