/*
 * Adds a floating entry button to a screen and shows it only for a configured content entry, and
 * separately launches that entry's deep link. Construction inflates the entry layout and anchors
 * it to the bottom-start corner of a root view using margins from dimension resources. It also
 * starts a built-in looping eye animation at once. `configure` stores a beauty mode and a content
 * entry, and `show` uses the entry to swap in a downloaded frame animation and a localized label.
 * Clicks go through the activity's throttler and run the builder's action inside a session opened
 * from the activity.
 */
package app.vellezo

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.IdRes
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper
import com.google.common.util.concurrent.Runnables
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.template.TemplateConsts
import app.editflow.ActionFactory
import app.ids.ActivityHost
import app.util.ActivityUtils
import app.util.ResourceUtils
import app.util.ViewThrottler
import app.content.LocaleHelper
import app.response.SettingsResponse
import app.editflow.Session
import java.io.File

class VellezoAiEntryView private constructor(builder: Builder) {
    private val activity: Activity = builder.activity
    /**
     * The cast needs the activity to implement `ActivityHost`; when the throttler is null, no
     * click listener is attached in `attachEntry`.
     */
    private val clickListenerFactory: ViewThrottler? = (activity as ActivityHost).getThrottler()
    private val text: String = builder.text
    /**
     * The id must resolve to a `ViewGroup` in the activity's current layout, because the entry is
     * added to it during construction.
     */
    private val rootView = activity.findViewById<View>(builder.rootViewId) as ViewGroup
    /**
     * Inflated with no parent, so the layout params come only from `attachEntry`.
     */
    private val entryView: View = activity.layoutInflater.inflate(
            R.layout.vellezo_ai_entry_unit,
            null
    )
    private val onClick: Runnable = builder.action
    /**
     * Both margins are dimension resource ids, not pixels, and are converted in `attachEntry`.
     */
    private val bottomMargin = builder.bottomMargin
    private val leftMargin = builder.leftMargin

    private lateinit var entryText: TextView
    private lateinit var entryIcon: ImageView

    private var beautyMode: BeautyMode = BeautyMode.UNDEFINED
    /**
     * The default setting acts as a marker for "nothing configured": `show` and `isActiveFor`
     * compare against it.
     */
    var featureSetting: SettingsResponse.CmsEntry = VellezoAIHelper.DEFAULT_FEATURE_SETTING
        private set
    val visibility: Int get() = entryView.visibility

    /**
     * Both `lateinit` views are assigned here, so `show` and the click handler can rely on them
     * after construction.
     */
    init {
        attachEntry()
        setupIcon()
    }

    /**
     * The margins are dimension resource ids; `rootViewId` names the container that receives the
     * entry.
     */
    class Builder(val activity: Activity, @DimenRes distanceFromScreenBottom: Int, @DimenRes distanceFromScreenLeft: Int, @IdRes val rootViewId: Int) {
        val bottomMargin = distanceFromScreenBottom
        val leftMargin = distanceFromScreenLeft
        val text = ResourceUtils.getString(R.string.vellezo_ai_entry_text)
        /**
         * Defaults to a no-op, so a click without `setAction` only opens and closes a session.
         */
        var action: Runnable = Runnables.doNothing(); private set

        fun setAction(action: Runnable): Builder {
            this.action = action
            return this
        }

        fun build(): VellezoAiEntryView = VellezoAiEntryView(this)
    }

    /**
     * True only after `configure` set a non-default entry and the same defined mode, and the
     * helper is enabled; for example, `configure(A, e)` followed by `isActiveFor(B)` gives false.
     */
    fun isActiveFor(beautyMode: BeautyMode) =
            VellezoAIHelper.DEFAULT_FEATURE_SETTING != featureSetting && BeautyMode.UNDEFINED != beautyMode
                    && this.beautyMode == beautyMode && VellezoAIHelper.isEnabled()

    /**
     * Blinks between eye1 and eye2 twice, then shows eye3, then holds eye4. The frames run 100 ms
     * each and the last 2000 ms, so one cycle is 2500 ms; it repeats because one-shot stays off.
     */
    fun createEyeAnimation(): AnimationDrawable {
        val animation = AnimationDrawable()
        val eye1 = ResourceUtils.getDrawable(R.drawable.ico_ai_eye_01)
        val eye2 = ResourceUtils.getDrawable(R.drawable.ico_ai_eye_02)
        val eye3 = ResourceUtils.getDrawable(R.drawable.ico_ai_eye_03)
        val eye4 = ResourceUtils.getDrawable(R.drawable.ico_ai_eye_04)
        animation.addFrame(eye1, 100)
        animation.addFrame(eye2, 100)
        animation.addFrame(eye1, 100)
        animation.addFrame(eye2, 100)
        animation.addFrame(eye3, 100)
        animation.addFrame(eye4, 2000)
        return animation
    }

    private fun attachEntry() {
        entryText = entryView.findViewById<View>(R.id.vellezoAIEntryText) as TextView
        // Throttling is delegated to the activity's `ViewThrottler`, and the wrapper forwards the
        // clicked view to `onEntryClicked`.
        val listener = clickListenerFactory?.throttleClick { this.onEntryClicked(it) }
        entryText.text = text
        entryView.setOnClickListener(listener)
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            // Bottom-start gravity makes the two margins measure from the container's bottom and
            // left edges.
            gravity = Gravity.BOTTOM or Gravity.START
            bottomMargin = ResourceUtils.getDimensionPixelSize(this@VellezoAiEntryView.bottomMargin)
            leftMargin = ResourceUtils.getDimensionPixelSize(this@VellezoAiEntryView.leftMargin)
        }
        rootView.addView(entryView, params)
    }

    private fun setupIcon() {
        val animation = createEyeAnimation()
        entryIcon = entryView.findViewById<View>(R.id.vellezoAIEntryIcon) as ImageView
        entryIcon.setImageDrawable(animation)
        // The listener returns true so drawing continues, and it starts the eye animation before
        // draws.
        entryIcon.viewTreeObserver
                .addOnPreDrawListener { this.startOnPreDraw(animation) }
    }

    fun configure(beautyMode: BeautyMode, featureSetting: SettingsResponse.CmsEntry) {
        this.beautyMode = beautyMode
        this.featureSetting = featureSetting
    }

    fun show() {
        // Returning early while the entry is visible avoids rebuilding the animation and the label
        // on repeated calls.
        if (entryView.visibility == View.VISIBLE) return
        // With the default setting the entry stays hidden.
        if (VellezoAIHelper.DEFAULT_FEATURE_SETTING != featureSetting) {
            showFrameAnimation(featureSetting)
            applyLocalizedText(featureSetting)
            entryView.visibility = View.VISIBLE
        }
    }

    /**
     * Takes pixels, unlike the builder's resource ids, and reassigns the params so the view is
     * laid out again.
     */
    fun setBottomMargin(bottomMargin: Int) {
        val param = entryView.layoutParams as FrameLayout.LayoutParams
        param.bottomMargin = bottomMargin
        entryView.layoutParams = param
    }

    /**
     * Needs non-empty icon and duration lists of equal length plus a non-empty data path. If any
     * file fails to decode, it returns before replacing the icon, so the eye animation stays.
     */
    private fun showFrameAnimation(featureSetting: SettingsResponse.CmsEntry) {
        val iconList = featureSetting.iconList
        if (iconList == null || iconList.isEmpty()) {
            return
        }
        val iconAnimSecond = featureSetting.iconAnimSecond
        if (iconAnimSecond == null || iconAnimSecond.isEmpty() || iconList.size != iconAnimSecond.size) {
            return
        }

        val dataPath = VellezoAIHelper.getDataPath()
        if (!dataPath.isEmpty()) {
            val animation = AnimationDrawable()
            for (i in iconList.indices) {
                val filename = iconList[i]
                // Seconds become milliseconds; for example, 1.5 gives 1500 and 0.25 gives 250.
                val duration = iconAnimSecond[i].toFloat() * 1000f
                val drawable = Drawable.createFromPath(File(dataPath + "/" + filename).absolutePath)
                if (drawable != null) {
                    animation.addFrame(drawable, duration.toInt())
                } else {
                    return
                }
            }
            entryIcon.setImageDrawable(animation)
            entryIcon.viewTreeObserver
                    .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // Removing itself first makes this a one-time start of the downloaded
                            // animation.
                            entryIcon.viewTreeObserver.removeOnPreDrawListener(this)
                            animation.start()
                            return true
                        }
                    })
        }
    }

    private fun applyLocalizedText(featureSetting: SettingsResponse.CmsEntry) {
        val buttonText = featureSetting.buttonText ?: return
        if (buttonText.isEmpty()) {
            return
        }
        // The detected locale's enum name is the map key; if there is no entry for it, the
        // builder's default text stays.
        val key = TemplateConsts.LocaleEnum.detectLocale().name
        if (buttonText.containsKey(key)) {
            entryText.text = buttonText[key]
        }
    }

    /**
     * The action runs between opening and closing an empty session from the activity, and only
     * while the activity is alive.
     */
    private fun onEntryClicked(v: View) {
        if (ActivityUtils.isActivityAlive(activity)) {
            if (activity is ActivityHost) {
                val session = activity.createEmptyAction()
                onClick.run()
                session.close()
            }
        }
    }

    private fun startOnPreDraw(animationDrawable: AnimationDrawable): Boolean {
        animationDrawable.start()
        return true
    }

    fun hide() {
        entryView.visibility = View.GONE
    }

    companion object Launcher {
        @JvmStatic
        fun launch(activity: Activity, featureSetting: SettingsResponse.CmsEntry) {
            // An empty URL map means nothing to open.
            if (featureSetting.actionUrl.isEmpty()) {
                return
            }
            // The session opened here is closed by whichever runnable the helper finally runs.
            if (activity is ActionFactory) {
                val session = activity.createEmptyAction()
                val deLinkRunnable = Runnable {this.launchDeepLink(activity, featureSetting, session)}
                // The deep-link runnable is the ready path; the fallback calls `prepare` with the
                // same runnable and itself.
                VellezoAIHelper.runIfReady(deLinkRunnable, ActivityCheckRunnable(activity, deLinkRunnable, session))
            }
        }

        private fun launchDeepLink(activity: Activity, featureSetting: SettingsResponse.CmsEntry, session: Session) {
            if (ActivityUtils.isActivityAlive(activity)) {
                val country = LocaleHelper.getCountry()
                val intent = Intent(activity, DeepLinkActivity::class.java)

                // A URL for the current country wins over the entry under the "default" key.
                if (featureSetting.actionUrl.containsKey(country)) {
                    intent.data = Uri.parse(featureSetting.actionUrl[country])
                } else {
                    intent.data = Uri.parse(featureSetting.actionUrl["default"])
                }

                intent.putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true)
                activity.startActivity(intent)
            }
            // The session is closed even when the activity is gone and nothing was started.
            session.close()
        }

        class ActivityCheckRunnable(private val activity: Activity, private val runnable: Runnable,
                                    private val session: Session) : Runnable {
            /**
             * The session is closed right after `prepare` is called, whether or not the activity
             * was alive.
             */
            override fun run() {
                if (ActivityUtils.isActivityAlive(activity)) {
                    VellezoAIHelper.prepare(activity, runnable, this)
                }
                session.close()
            }
        }
    }
}
