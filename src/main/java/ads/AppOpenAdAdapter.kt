/*
 * Wraps one app-open ad. Construction registers with AdInitializeUtil, and onComplete then starts
 * the first loadAd on the UI thread. Later loads go through reload, which refuses while
 * waitingInit is set or a load is in flight. The load callback stores the ad and its load time,
 * and isAdAvailable checks that time against AdConfig.expiryMillis. showAd passes the ad to
 * AppOpenAdActivity and clears the reference, so each loaded ad is shown at most once.
 */
package ads

import android.content.Context
import android.content.Intent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.pf.common.utility.Log
import com.lanroRel.AdEvents
import com.lanroRel.AdInstance
import com.lanroRel.PFADInitParam
import com.lanroRel.activity.AppOpenAdActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig
import app.ads2.AdErrorMapper
import app.ads2.AdInitializeUtil
import app.ads2.AppLovinUtils
import app.ads2.AppOpenAdHolder
import common.CommonUtils

/**
 * Results reach the inherited callback as onAdRequested, then onAdLoaded or onAdLoadFailed, each
 * tagged with the ad place id.
 */
class AppOpenAdAdapter(context: Context, pfADInitParam: PFADInitParam, internalCallback: AdEvents.Callback?) :
    AdInstance(context, pfADInitParam, internalCallback), AdInitializeUtil.InitCallback {

    private var appOpenAd: AppOpenAd? = null
    /**
     * Wall-clock time of the last successful load in milliseconds; 0 means there is no usable ad,
     * and isAdAvailable then returns false.
     */
    private var loadTime: Long = 0

    /**
     * Set once the current ad has been shown or has failed to show, so reload loads a fresh ad
     * even while isLoaded is still true.
     */
    private var hasShown: Boolean = false

    init {
        val appContext = context.applicationContext
        // Registers this adapter as the InitCallback; onComplete starts the first load and
        // onDestroy unregisters it.
        AdInitializeUtil.doMobileAdInitialize(appContext, this)
    }

    override fun onBeforeLoad() {
    }

    override fun onPause() {
    }

    fun loadAd() {
        onBeforeLoad()

        // Resets every state flag so that an earlier failed or used ad cannot make reload or
        // isAdAvailable report a stale ad.
        isLoaded = false
        isFailed = false
        isLoading = false
        hasShown = false
        loadTime = 0

        // Create the request to load the ad.
        try {
            isLoading = true

            Log.debug(TAG, "AppOpenAd.load start")
            val adRequestBuilder = AdRequest.Builder()
            AppLovinUtils.addMuteExtras(adRequestBuilder)
            // The load is asynchronous and its result arrives in loadCallback, so the
            // onAdRequested below is sent before the load outcome is reported.
            AppOpenAd.load(
                context,
                pfADInitParam.adPlaceId,
                adRequestBuilder.build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback
            )
        } catch (t: Throwable) {
            // If building or starting the request throws, the failure is reported at once:
            // onAdRequested first, then onAdLoadFailed, and the finally block sends both even if
            // logging throws.
            try {
                isLoading = false
                isFailed = true
                Log.error(TAG, "AppOpenAd load failed : $t")
            } finally {
                callback?.onAdRequested(
                    31,
                    pfADInitParam.adPlaceId,
                    1
                )
                callback?.onAdLoadFailed(
                    31,
                    pfADInitParam.adPlaceId,
                    1, 0, false, "Load app open ad failed"
                )
            }
            // Returns early so the success-path onAdRequested is not sent a second time.
            return
        }
        callback?.onAdRequested(
            31,
            pfADInitParam.adPlaceId,
            1
        )
    }

    private val loadCallback: AppOpenAd.AppOpenAdLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdLoaded(ad: AppOpenAd) {
            Log.debug(TAG, "AppOpenAd.load successful")
            isLoaded = true
            isFailed = false
            isLoading = false
            appOpenAd = ad
            // This timestamp starts the expiry window that isAdAvailable checks.
            loadTime = System.currentTimeMillis()

            callback?.onAdLoaded(
                31,
                this@AppOpenAdAdapter.pfADInitParam.adPlaceId,
                1,
                1
            )
        }

        override fun onAdFailedToLoad(e: LoadAdError) {
            Log.debug(TAG, "AppOpenAd.load failed, error :$e")
            isLoaded = false
            isFailed = true
            isLoading = false
            appOpenAd = null
            loadTime = 0

            // Only SDK error code 2 asks listeners for the ad-free notice; the message text comes
            // from AdErrorMapper.
            val needAdFreeNotice = (2 == e.getCode())
            callback?.onAdLoadFailed(
                31,
                this@AppOpenAdAdapter.pfADInitParam.adPlaceId,
                1, 0, needAdFreeNotice, AdErrorMapper.map(e.getCode())
            )
        }
    }

    /**
     * Check if an ad was loaded and has not expired yet.
     *
     * @return true if the ad is available, false if the ad is not available.
     */
    fun isAdAvailable(): Boolean {
        // Returns false when nothing is loaded (loadTime 0) or when the clock reads at or before
        // loadTime. For example, if expiryMillis were 60000 and the ad loaded at t=1000, it would
        // count as available for t from 1001 to 60999.
        val ct = System.currentTimeMillis()
        if (loadTime < 1 || ct <= loadTime) {
            return false
        }
        val delta: Long = ct - loadTime
        return delta < AdConfig.expiryMillis
    }

    override fun showAd(): Boolean {
        // A missing or expired ad is not shown; the caller gets false and reload starts a new load
        // when its checks allow.
        if (appOpenAd == null || !isAdAvailable()) {
            reload()
            return false
        }

        try {
            // Start up an activity to show the ad.
            AppOpenAdActivity.setPendingAdParam(
                AppOpenAdHolder()
                    .setAppOpenAd(appOpenAd!!)
                    .setInitParam(pfADInitParam)
                    .setCallback(
                        object : AppOpenAdHolder.AppOpenCallback {
                            override fun onAdFailed(errorMsg: String?) {
                                // A failed show also marks the ad as used, so the next reload
                                // loads a new one.
                                hasShown = true
                                callback?.onAdShowFailed(errorMsg)
                            }

                            override fun onAdClosed() {
                                callback?.onAdClosed()
                            }
                        }
                    )
            )
            val intent = Intent(context, AppOpenAdActivity::class.java)
            // NEW_TASK is needed because context may be a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // Dropping the reference uses up the ad; a second showAd call returns false and
            // triggers reload.
            appOpenAd = null
            hasShown = true
            return true
        } catch (t: Exception) {
            // If the activity cannot start, the ad reference is kept and false is returned.
            Log.error(TAG, "Start AppOpenAdActivity failed : $t")
        }
        return false
    }

    override fun onDestroy() {
        // Unregisters from AdInitializeUtil, which the constructor registered with, before the
        // base teardown.
        AdInitializeUtil.removeCallback(this)

        super.onDestroy()
    }

    /**
     * Checks run in order: pending initialization and an in-flight load reject first. Otherwise a
     * load starts if nothing is loaded, the ad was shown, or it expired; a fresh unshown ad is
     * kept.
     */
    override fun reload() {
        Log.debug(TAG, "[reloadAd] start")
        if (waitingInit.get()) {
            Log.debug(
                TAG,
                "[reloadAd][Reject] App open ad wait for MobileAds.initialize() complete"
            )
        } else if (isLoading) {
            Log.debug(TAG, "[reloadAd][Reject] App open ad is loading.")
        } else if (!isLoaded || hasShown || !isAdAvailable()) {
            this.loadAd()
            Log.debug(TAG, "[reloadAd] end")
        } else {
            Log.debug(
                TAG,
                "[reloadAd][Reject] App open ad is loaded, but didn't show before."
            )
        }
    }

    override fun onComplete() {
        // Clears waitingInit and loads on the UI thread, so reload stops rejecting once
        // initialization finishes.
        CommonUtils.runOnUiThread {
            waitingInit.set(false)
            if (null != this.pfADInitParam) loadAd()
        }
    }

    companion object {
        private const val TAG = "AppOpenAdAdapter"
    }

}
