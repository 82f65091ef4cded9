/*
 * Holds one loaded app open ad together with its init parameters and result callback; the setters
 * return the holder so they can be chained.
 */
package app.ads2

import com.google.android.gms.ads.appopen.AppOpenAd
import com.lanroRel.PFADInitParam

class AppOpenAdHolder {

    interface AppOpenCallback {
        fun onAdFailed(msg: String?)
        fun onAdClosed()
    }

    private var appOpenAd: AppOpenAd? = null
    private var initParam: PFADInitParam? = null
    private var callback: AppOpenCallback? = null

    /**
     * Detaches the ad's full screen callback before dropping the ad, so the dropped ad no longer
     * reports to it; initParam is left as is.
     */
    fun clear() {
        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        callback = null
    }

    fun setAppOpenAd(appOpenAd: AppOpenAd): AppOpenAdHolder {
        this.appOpenAd = appOpenAd
        return this
    }

    fun setCallback(callback: AppOpenCallback): AppOpenAdHolder {
        this.callback = callback
        return this
    }

    fun getAppOpenAd(): AppOpenAd? {
        return appOpenAd
    }

    fun getCallback(): AppOpenCallback? {
        return callback
    }

    fun getInitParam(): PFADInitParam? {
        return initParam
    }

    fun setInitParam(initParam: PFADInitParam): AppOpenAdHolder {
        this.initParam = initParam
        return this
    }

}
