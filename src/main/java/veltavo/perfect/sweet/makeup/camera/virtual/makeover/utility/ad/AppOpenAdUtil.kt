/*
 * Controls a single app open ad for the whole process. The ad controller is created lazily and
 * loads only when the ad flags allow it. Each time the process comes to the foreground, a
 * lifecycle observer re-checks those flags and the app's top activity before recording a show. The
 * `isAdShowing` flag ties the show path and the close callback together: it blocks a second show
 * until `onAdClosed` clears it. After a close, another load is requested.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.OpeningTutorialActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PromoteSubscribeActivity
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.lanroRel.AdListener
import app.content.AppGuard
import app.appinfo.PfCommons as TaskRunner
import timing.AdTiming

object AppOpenAdUtil {
    private const val TAG = "AppOpenAdUtil"

    /**
     * Set once by `getAppOpenAd` and never cleared, so that method's setup, including the
     * lifecycle observer registration, runs only on the first call.
     */
    private var appOpenAd: AdController2? = null
    private var adDisabled: Boolean = false
    private var isInitialized = false

    /**
     * Set true when a show is recorded in `showAdIfReady` and set false only in `onAdClosed`, so
     * missing a close callback would block every later show.
     */
    private var isAdShowing = false

    /**
     * Builds the controller on the first call and caches it for all later calls. A load starts
     * right away only if `canLoadAd` passes. If no ad instance exists yet, later state changes
     * retry the load on the UI thread.
     */
    private fun getAppOpenAd(): AdController2? {
        if (appOpenAd == null) {
            val ad = AdController2(AdConfig.createOpenAdParams(), null)
            if (canLoadAd()) {
                ad.initAdAdapter()
            }
            if (ad.adInstance == null) {
                ad.setAdStateListener {
                    postLoadIfAllowed(ad)
                }
            }
            ad.setListener(AppOpenAdDismissCallback(ad))

            appOpenAd = ad
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppOpenAdLifecycleObserver())
        }
        return appOpenAd
    }

    private fun postLoadIfAllowed(appOpenAd: AdController2) {
        TaskRunner.runOnUiThread {
            loadIfAllowed(appOpenAd)
        }
    }

    /**
     * Re-checks the load flags at run time, because they may have changed between posting and
     * running.
     */
    private fun loadIfAllowed(appOpenAd: AdController2) {
        if (canLoadAd()) {
            appOpenAd.initAdAdapter()
        }
    }

    fun initAppOpenAd() {
        Log.debug(TAG, "[AppOpenAdUtil] initAppOpenAd - start")
        // Repeat calls only log; `resetLaunchAdsIfDue` and the controller setup run once per
        // process.
        if (!isInitialized) {
            isInitialized = true
            Log.debug(TAG, "[AppOpenAdUtil] initAppOpenAd - do init")
            AdController.resetLaunchAdsIfDue()
            getAppOpenAd()

        }
        Log.debug(TAG, "[AppOpenAdUtil] initAppOpenAd - end")
    }

    // False when this app's top activity is one that must not be covered by the app open ad
    private fun isTopActivityAllowed(): Boolean {
        try {
            val am = Globals.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Checks at most 10 tasks. The first task based in this app that has a non-null top
            // activity decides the result. If there is no such task, or an exception is caught,
            // the method returns true.
            val taskList = am.getRunningTasks(10)
            if (taskList != null) {
                for (task in taskList) {
                    val base = task.baseActivity
                    if (TextUtils.equals(base?.packageName, PackageUtils.getOwnPackageName())) {
                        val topClassName = task.topActivity?.className
                        if (topClassName != null) {
                            return !(topClassName == CameraActivity::class.java.name ||
                                    topClassName == OpeningTutorialActivity::class.java.name ||
                                    topClassName == PromoteSubscribeActivity::class.java.name)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.error(TAG, e.toString())
        }

        return true
    }

    /**
     * The loading rule is looser than `canShowAd`: it passes when `shouldShowOpenAd` is false but
     * `shouldRequestToday` accepts the current time shifted by `AdTiming.offsetMillis`.
     */
    private fun canLoadAd(): Boolean {
        return AdController.shouldShowInterstitial()
                && (AdController.shouldShowOpenAd() || AppGuard.shouldRequestToday(System.currentTimeMillis() + AdTiming.offsetMillis))

    }

    /**
     * All four conditions must hold. `adDisabled` and the top activity check affect only showing,
     * not loading.
     */
    private fun canShowAd(): Boolean {
        return !adDisabled && isTopActivityAllowed() && AdController.shouldShowInterstitial() && AdController.shouldShowOpenAd()
    }

    private class AppOpenAdDismissCallback(val appOpen: AdController2) : AdListener.Callback() {
        /**
         * Clearing the flag here lets the next foreground start show again. A new ad is requested
         * right away if loading is still allowed.
         */
        override fun onAdClosed() {
            isAdShowing = false
            if (canLoadAd()) {
                appOpen.initAdAdapter()
            }
        }
    }

    class AppOpenAdLifecycleObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            Log.debug(TAG, "[AppOpenAdUtil] onStart")
            // Posted rather than run inline, so the check happens after the start event has been
            // handled.
            TaskRunner.post {
                showAdIfReady()
            }
        }

        private fun showAdIfReady() {
            // Runs the launch-ad reset before `canShowAd`, so the show decision uses the updated
            // counters.
            AdController.resetLaunchAdsIfDue()
            if (canShowAd()) {
                val appOpenAd = getAppOpenAd()
                if (appOpenAd != null) {
                    val adInstance = appOpenAd.adInstance
                    if (adInstance != null) {
                        // Guards against a second start arriving while an earlier show is still
                        // open.
                        if (isAdShowingNow()) {
                            Log.debug(TAG, "[AppOpenAdUtil] App open ad already is showed.")
                        } else {
                            // Show counts are updated only when the controller reports the
                            // interstitial as showable; otherwise nothing changes and the next
                            // start tries again.
                            if (appOpenAd.isInterstitialShowable) {
                                isAdShowing = true
                                AdController.incrementAppOpenShowCount()
                                AdController.markLauncherAdShown()
                                Log.debug(TAG, "[AppOpenAdUtil] Show App open ad.")
                            } else {
                                Log.debug(TAG, "[AppOpenAdUtil] App open ad may not be ready.")
                            }
                        }
                    } else {
                        // With no instance yet, this start only requests a load; the ad can be
                        // shown on a later start.
                        appOpenAd.initAdAdapter()
                    }
                }
            } else {
                // Reached whenever `canShowAd` is false, for any of its four conditions.
                Log.debug(TAG, "[AppOpenAdUtil] Premium user don't need to show app open ad.")
            }
        }
    }

    /**
     * Affects only `canShowAd`, so loading still continues while disabled.
     */
    fun setAdDisabled(adDisabled: Boolean) {
        AppOpenAdUtil.adDisabled = adDisabled
    }

    fun isAdShowingNow() = isAdShowing
}
