/*
 * Wraps an interstitial ad shown over the Activity passed in. It loads after mobile-ads
 * initialization completes, keeps the loaded ad until it is shown, and loads again through reload.
 * loadAd tags each request with a keyword built from the ad id. On success it records the
 * mediation network name, which showAd displays in a toast. destroyAd detaches the content
 * callback and drops the ad; it runs before each reload, after a failed show and on destroy.
 */
package ads

import android.app.Activity
import android.text.TextUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pf.common.utility.Log
import com.lanroRel.AdEvents
import com.lanroRel.AdInstance
import com.lanroRel.PFADInitParam
import app.ui.ToastHelper
import app.ads2.AdErrorMapper
import app.ads2.AdExpiry
import app.ads2.AdInitializeUtil
import app.ads2.AdNameConverter
import app.ads2.AppLovinUtils
import common.CommonUtils

/**
 * The Activity is kept because InterstitialAd.show needs one.
 */
class InterstitialAdAdapter
    (
    private val mActivity: Activity,
    pfADInitParam: PFADInitParam,
    internalCallback: AdEvents.Callback?
) : AdInstance(mActivity, pfADInitParam, internalCallback), AdInitializeUtil.InitCallback {
    private var interstitialAd: InterstitialAd? = null

    // Keyword added to the request, rebuilt in every loadAd from pfADInitParam.adId.
    private var keyword: String? = null
    // Readable mediation network name from a successful load; when empty, the toast shows Unknown.
    private var adNetworkName: String = ""

    init {
        val appContext = context.getApplicationContext()
        AdInitializeUtil.doMobileAdInitialize(appContext, this)
    }

    override fun onBeforeLoad() {
    }

    override fun onPause() {
    }

    // Clears the content callback first so a discarded ad delivers no more dismiss or failure
    // events to this adapter.
    private fun destroyAd() {
        if (interstitialAd != null) {
            interstitialAd!!.fullScreenContentCallback = null
        }
        interstitialAd = null
    }

    fun loadAd() {
        // isLoading is set only after the load call returns, so a call that throws leaves it
        // false.
        isLoaded = false
        isFailed = false
        shown = false
        try {
            keyword = "InterstitialMediateAdapter_" + pfADInitParam.adId

            val adRequestBuilder = AdRequest.Builder()
            AppLovinUtils.addMuteExtras(adRequestBuilder)
            val adId = "ca-app-pub-0000000000000000/0000000000"
            InterstitialAd.load(
                context,
                adId,
                adRequestBuilder
                    .addKeyword(keyword!!)
                    .build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        isLoaded = true
                        isLoading = false

                        interstitialAd?.run {
                            // mediationAdapterClassName may be null, so orEmpty is applied before
                            // conversion.
                            val networkName = responseInfo.mediationAdapterClassName
                            AdExpiry.log("[InterstitialMediateAdapter] MediationAdapterClassName:$networkName")
                            adNetworkName = AdNameConverter.convert(networkName.orEmpty())
                        }

                        callback?.onAdLoaded(
                            30,
                            pfADInitParam.adId,
                            1,
                            1
                        )
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        isLoading = false
                        isLoaded = false
                        isFailed = true

                        // Only SDK error code 2 asks listeners for the ad-free notice.
                        val needAdFreeNotice = (2 == error.getCode())
                        callback?.onAdLoadFailed(
                            30,
                            pfADInitParam.adId,
                            1, 0, needAdFreeNotice, AdErrorMapper.map(error.getCode())
                        )
                    }
                })
            isLoading = true
        } catch (e: Throwable) {
            try {
                e.printStackTrace()
            } finally {
                // Sends request then failure, the same order listeners see for an asynchronous
                // failure.
                callback?.onAdRequested(
                    30,
                    pfADInitParam.adId,
                    1
                )
                callback?.onAdLoadFailed(
                    30, pfADInitParam.adId,
                    1, 0, false, "Load interstitial ad failed"
                )
            }
            return
        }
        callback?.onAdRequested(
            30,
            pfADInitParam.adId,
            1
        )
    }

    override fun onDestroy() {
        // Base teardown runs first, then the adapter unregisters from initialization and releases
        // the ad.
        super.onDestroy()
        AdInitializeUtil.removeCallback(this)
        destroyAd()
    }

    override fun reload() {
        // While initialization is pending, no other state is checked.
        if (waitingInit.get()) {
            Log.debug(
                TAG,
                "[reloadAd][Reject] Interstitial ad wait for MobileAds.initialize() complete"
            )
            return
        }

        if (isLoading) {
            Log.debug(TAG, "[reloadAd][Reject] Interstitial ad is loading.")
        } else if (interstitialAd != null && !shown) {
            Log.debug(
                TAG,
                "[reloadAd][Reject] Interstitial ad is loaded, but didn't show before."
            )
        } else {
            // Releases the old ad so its callback is detached before the new load.
            destroyAd()
            this.loadAd()
        }
    }

    override fun onComplete() {
        // Clears waitingInit and loads on the UI thread, so reload stops rejecting after
        // initialization.
        CommonUtils.runOnUiThread {
            waitingInit.set(false)
            if (null != this@InterstitialAdAdapter.pfADInitParam) loadAd()
        }
    }


    override fun showAd(): Boolean {
        // With no loaded ad nothing is shown, and no reload is started here.
        if (interstitialAd == null) {
            return false
        }

        // The callback is attached just before show, so its events belong to this display.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                val adType = if (TextUtils.isEmpty(adNetworkName)) "Unknown" else adNetworkName
                ToastHelper.show("Interstitial ad type : $adType")
            }

            override fun onAdDismissedFullScreenContent() {
                callback?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.error(
                    TAG,
                    "[InterstitialMediateAdapter] onAdFailedToShowFullScreenContent : ${adError.message}"
                )
                // A failed show is reported as closed and the ad is dropped, so the next reload
                // loads a new one.
                callback?.onAdClosed()
                destroyAd()
            }
        }
        interstitialAd?.show(mActivity)
        // Marks the ad as used so reload replaces it.
        shown = true
        callback?.onAdShowFailed(pfADInitParam.adId)
        return true
    }

    companion object {
        private const val TAG = "InterstitialMediateAdapter"
    }
}
