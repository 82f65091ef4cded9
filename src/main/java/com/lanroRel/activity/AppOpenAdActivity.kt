/*
 * Shows an app-open ad that a caller passes in through a static slot: the caller stores a holder
 * with setPendingAdParam and then starts this activity. onCreate takes the holder, clears the
 * slot, attaches a full-screen callback and shows the ad. A failed show reports onAdFailed and
 * finishes, and a dismissal finishes. onDestroy then reports onAdClosed and clears the holder, so
 * a failed show is reported both as failed and as closed. If no holder is waiting, the holder has
 * no ad, or showing throws, the activity finishes at once.
 */
package com.lanroRel.activity

import android.app.Activity
import android.os.Bundle
import app.ads2.AppOpenAdHolder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import app.ui.ToastHelper

class AppOpenAdActivity : Activity() {
    private var hasResumed = false
    private var adParam: AppOpenAdHolder? = null
    private var firstResumeTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)

        // 获取广告参数
        val param = getPendingAdParam()
        if (param != null) {
            // Keep the holder in the instance before the slot is cleared, so that closeAd can
            // still reach its callback in onDestroy.
            adParam = param
            // 清除
            clearPendingAdParam()
            // 设置根布局
            setContentView(R.layout.activity_app_open_ad)

            // 显示广告
            try {
                // The callback is attached before show is called, so every outcome of the show
                // reaches it.
                param.getAppOpenAd()?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        ToastHelper.show5("Open Ad show failed :${adError.message}")
                        param.getCallback()?.onAdFailed(adError.message)
                        finish()
                    }
                    override fun onAdDismissedFullScreenContent() {
                        finish()
                    }
                    override fun onAdShowedFullScreenContent() {
                        // A shown ad is no failure; the caller hears of it again when it closes.
                    }
                }
                // 没有广告时关闭
                param.getAppOpenAd()?.show(this) ?: finish()
            } catch (e: Throwable) {
                // Any throw during setup or show only finishes the activity, and onDestroy still
                // reports the ad as closed.
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeAd()
    }

    override fun onResume() {
        super.onResume()

        // Only the first onResume stores the time, and later resumes leave it unchanged.
        if (!hasResumed) {
            hasResumed = true
            firstResumeTime = System.currentTimeMillis()
        }
    }

    private fun closeAd() {
        // Setting adParam to null afterwards makes a second call do nothing.
        adParam?.getCallback()?.onAdClosed()
        adParam?.clear()
        adParam = null
    }

    companion object {
        /**
         * This static slot holds a single holder for all instances, so a second set before
         * onCreate replaces the first.
         */
        private var pendingAdParam: AppOpenAdHolder? = null

        fun setPendingAdParam(appOpenAdParam: AppOpenAdHolder) {
            pendingAdParam = appOpenAdParam
        }

        fun getPendingAdParam(): AppOpenAdHolder? {
            return pendingAdParam
        }

        private fun clearPendingAdParam() {
            pendingAdParam = null
        }
    }
}
