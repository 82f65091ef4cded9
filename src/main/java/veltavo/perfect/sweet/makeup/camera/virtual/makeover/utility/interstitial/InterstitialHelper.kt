package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import analytics.AnalyticsHelper
import app.appinfo.PfCommons
import app.interstitial.FlutterInterstitialHelper
import app.interstitial.InterstitialController
import app.interstitial.InterstitialEventCallback
import app.interstitial.InterstitialPlayer
import app.interstitial.InterstitialStateCallback
import app.interstitial.NativeInterstitialController
import app.interstitial.NoopInterstitialController
import app.interstitial.NoopInterstitialPlayer
import app.threading.ThreadChecks
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log

/**
 * Static entry point for interstitials. Every entry point asserts the main thread, and each one
 * does nothing unless the user can still start a trial.
 */
class InterstitialHelper {

    companion object {

        private val NATIVE_DEVICE_MODELS = setOf(
            DeviceInfo.DeviceModel("OPPO", "CPH2197")
        )
        private const val TAG = "InterstitialHelper"

        /**
         * The controller is chosen once, on the first getCtrl call, and kept for the process.
         * Later changes to remote config or the test flag have no effect until restart.
         */
        private val interstitialCtrl: Lazy<InterstitialController> = lazy {
            when {
                // Unsupported builds get a no-op controller, so callers never need their own
                // platform check.
                !isSupported() -> {
                    Log.debug(TAG, "$TAG use NOP since build is not YMK or is china build")
                    NoopInterstitialController()
                }
                else -> {
                    val useFlutter = AnalyticsHelper.getRemoteConfigBoolean(
                        PfCommons.getApplication(), R.xml.remote_config_defaults, "A_use_flutter_interstitial", false
                    )
                    val isUseFlutterInterstitial =
                        TestConfigHelper.getInstance().isUseFlutterInterstitial
                    val useNative = NATIVE_DEVICE_MODELS.contains(DeviceInfo.DeviceModel.current)
                    Log.debug(
                        TAG, "$TAG remoteConfig "
                                + "use flutter=$useFlutter, test flutter=$isUseFlutterInterstitial, use native=$useNative"
                    )
                    val bundle = Bundle()
                    // Flutter is used when remote config enables it and the device is not in
                    // NATIVE_DEVICE_MODELS. The test flag forces Flutter even on those devices.
                    // Either branch logs one tracking event naming the chosen mode.
                    if ((useFlutter && !useNative) || isUseFlutterInterstitial) {
                        bundle.putString("mode", "Flutter_Interstitial_Mode")
                        Log.debug(TAG, "event bundle=$bundle")
                        AnalyticsHelper.logEvent(
                            PfCommons.getAppContext(), "Interstitial_Tracking", bundle
                        )
                        FlutterInterstitialHelper()
                    } else {
                        bundle.putString("mode", "Native_Interstitial_Mode")
                        Log.debug(TAG, "event bundle=$bundle")
                        AnalyticsHelper.logEvent(
                            PfCommons.getAppContext(), "Interstitial_Tracking", bundle
                        )
                        NativeInterstitialController()
                    }
                }
            }
        }

        /**
         * Preload an interstitial for later use
         * @param usage usage of the interstitial
         */
        @MainThread
        @JvmStatic
        fun preload(usage: Usage) {
            ThreadChecks.assertMainThread()
            // canStartTrial is checked on every call, not cached like the controller choice. A
            // user who subscribes mid-session stops getting preloads immediately.
            if (IAPInfo.getInstance().canStartTrial()) {
                getCtrl().preload(usage)
            }
        }

        /**
         * Show a preloaded interstitial
         * @param usage usage of the interstitial
         */
        @MainThread
        @JvmStatic
        fun show(usage: Usage) {
            ThreadChecks.assertMainThread()
            if (IAPInfo.getInstance().canStartTrial()) {
                getCtrl().releasePreload(usage)
            }
        }

        /**
         * show promote subscribe upgrade dialog
         * @param context current context
         * @param intent intent which will jump if user drop out trial
         * @param usage usage of upgrade dialog
         */
        @MainThread
        @JvmStatic
        fun showWithIntent(context: Context, intent : Intent, usage: Usage) {
            ThreadChecks.assertMainThread()
            if (IAPInfo.getInstance().canStartTrial()) {
                getCtrl().startPromoteSubscribe(context, intent, usage)
            }
        }

        /**
         * Release preloaded interstitial
         */
        @MainThread
        @JvmStatic
        fun release() {
            ThreadChecks.assertMainThread()
            if (IAPInfo.getInstance().canStartTrial()) {
                getCtrl().syncFromServer()
            }
        }

        /**
         * create interstitial player for playing interstitial
         * @param usage usage of the interstitial
         * @param stateCallback state change callback
         * @param eventCallback event callback: onShow, onDismiss...
         * @param containerId id for the view container in which the interstitial will be displayed
         *                    set it to View.NO_ID to use an Activity dialog fragment
         * @param activity activity in which the interstitial will be displayed
         *                 or the activity hosting the interstitial dialog fragment
         * @param support interface to support certain access to the activity
         * @return interstitial player
         */
        @JvmStatic
        @MainThread
        fun createPlayer(
                usage: Usage?,
                stateCallback : InterstitialStateCallback,
                eventCallback: InterstitialEventCallback,
                containerId: Int,
                activity: FragmentActivity,
                support: BaseFragmentActivity.Support
        ): InterstitialPlayer {
            ThreadChecks.assertMainThread()
            // A null usage, an unsupported build or no trial eligibility yields a
            // NoopInterstitialPlayer rather than null, so callers can always use the result.
            return if (isSupported() && IAPInfo.getInstance().canStartTrial() && usage != null) {
                getCtrl().createPlayer(
                    usage, stateCallback, eventCallback, containerId, activity, support
                )
            } else {
                NoopInterstitialPlayer()
            }
        }

        /**
         * This combines the YMK platform check with not being a China store build. It decides both
         * the controller type and whether createPlayer returns a real player.
         */
        fun isSupported() = PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina
        fun getCtrl() = interstitialCtrl.value
    }
}
