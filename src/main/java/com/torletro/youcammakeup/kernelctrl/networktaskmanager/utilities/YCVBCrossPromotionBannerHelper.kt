/*
 * Picks the cross-promotion ad unit item to show and keeps display and request bookkeeping in the
 * "YCVBCrossPromotionRequestJson" preferences. getAdUnitItem first waits on a shared one-time init
 * that clears that store when the app version changed. It then either reuses the in-memory item or
 * loads one: from the stored JSON while the last request is fresh and the locale is unchanged,
 * otherwise through a network task. Each loaded item is filtered by display limit and cooldown.
 * showBanner counts at most one display per process and keeps the view weakly, so
 * hideBannerInThisLaunch can hide it on the UI thread and pin an empty item.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import android.view.View
import ad.unit.AdUnitContent.AdUnitItem
import app.appinfo.PfCommons
import app.content.AppGuard
import app.content.CacheConfig
import app.response.ItemListResponse
import app.util.LocaleUtils2
import app.util.PreferencesWrapper
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.pf.common.utility.CacheStrategies
import com.pf.common.utility.Log
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.Single
import json.GsonHelper
object YCVBCrossPromotionBannerHelper {
    /**
     * Result of the last filter, or an empty item after a hide; getAdUnitItem reuses it instead of
     * loading again.
     */
    private var cachedAdUnitItem: AdUnitItem? = null
    /**
     * Once true, the cached empty item is returned even after a locale change, so the banner stays
     * hidden for the rest of the process.
     */
    private var hiddenInThisLaunch: Boolean = false
    private var bannerView: WeakReference<View>? = null
    /**
     * Set by the first showBanner call; it stops a second count and makes filterAdUnitItem keep
     * passing the item after the count was raised this launch.
     */
    private var hasIncreasedDisplays = false

    private val resultJsonPreference: PreferencesWrapper by lazy { PreferencesWrapper("YCVBCrossPromotionRequestJson") }

    // Clears the stored request data once per process when the app version changed.
    private val initPointerCompletable: Completable by lazy {
        // cache() runs the check at most once; later subscribers get the stored completion
        // replayed, so every caller waits on the same single check.
        Completable.fromAction {
            if (Globals.appVersion() != this.resultJsonPreference.getString("lastRequestAppVersion", "")) {
                this.resultJsonPreference.clearAndCommit()
            }
        }.subscribeOn(Schedulers.io()).cache()
    }

    @JvmStatic
    fun getSharedInitPointerCompletable(): Completable {
        return this.initPointerCompletable
    }

    /**
     * Only reads the stored locale; computeCacheExpired is the one that writes it.
     */
    private fun isLanguageSame(): Boolean {
        val localeCodeOfCurRequest = resultJsonPreference.getString("languageCode", "")
        val localeCodeOfNow = LocaleUtils2.getDefaultLocaleTag()
        return localeCodeOfNow.equals(localeCodeOfCurRequest, ignoreCase = true)
    }

    /**
     * Stores the current locale as a side effect. Example: stored "en-US", current "fr-FR" gives
     * true and saves "fr-FR", so a later check sees the locale as unchanged.
     */
    private fun computeCacheExpired(): Boolean {
        val lastRequestTime = resultJsonPreference.getLong("lastRequestTime", -1)
        val now = System.currentTimeMillis()
        var isLanguageChanged = false
        val localeCodeOfCurRequest = resultJsonPreference.getString("languageCode", "")
        val localeCodeOfNow = LocaleUtils2.getDefaultLocaleTag()
        if (!localeCodeOfNow.equals(localeCodeOfCurRequest, ignoreCase = true)) {
            isLanguageChanged = true
            resultJsonPreference.setString("languageCode", LocaleUtils2.getDefaultLocaleTag())
        }
        // Expired when there was never a request (-1), when a day has passed per
        // AppGuard.isExpired with the clock still past the request time, or when the locale
        // changed.
        return lastRequestTime == -1L || (now > lastRequestTime && AppGuard.isExpired(lastRequestTime, TimeUnit.DAYS.toMillis(1L))) || isLanguageChanged
    }

    @JvmStatic
    fun getAdUnitItem(): Single<AdUnitItem> {
        return getSharedInitPointerCompletable()
                .andThen(Single.fromCallable { isLanguageSame() })
                .flatMap { isLanguageSame: Boolean ->
                    if (cachedAdUnitItem != null && (isLanguageSame || hiddenInThisLaunch)) {
                        return@flatMap Single.just(cachedAdUnitItem!!)
                    } else {
                        // filterAdUnitItem stores its result in cachedAdUnitItem, so later calls
                        // can skip this path.
                        return@flatMap loadBannerItem().flatMap { adUnitItem: AdUnitItem ->
                            filterAdUnitItem(adUnitItem)
                        }
                    }
                }.subscribeOn(Schedulers.io())
    }

    private fun filterAdUnitItem(adUnitItem: AdUnitItem): Single<AdUnitItem> {
        Log.verbose("YCVBCrossPromotionBannerHelper", "adUnitItem: " + GsonHelper.JsonCodec.toJson(adUnitItem))
        val lastShowTime = resultJsonPreference.getLong("lastShowTime", 0L)
        val time = resultJsonPreference.getLong("howManyTimesIsDisplayed", 0L)
        // The item's duration is read as days.
        val isOverTime = AppGuard.isExpired(lastShowTime, TimeUnit.DAYS.toMillis(adUnitItem.duration.toLong()))
        Log.verbose("YCVBCrossPromotionBannerHelper", "lastShowTime: " + lastShowTime + ", howManyTimesIsDisplayed: " + time + ", isOverTime: " + isOverTime + ", hasIncreasedTheNumberOfDisplays: " + hasIncreasedDisplays)

        // && binds tighter than ||. Example: limit 3, shown 2 times, cooldown over gives the item;
        // shown 3 times gives an empty item unless this launch already counted a display.
        val JsonI =
                if (adUnitItem.displayLimitation > time && isOverTime || hasIncreasedDisplays) {
                    adUnitItem
                } else {
                    AdUnitItem()
                }

        cachedAdUnitItem = JsonI
        return Single.just(JsonI)
    }

    private fun loadCachedOrRequest(adUnitIds: List<String>, isCacheExpired: Boolean): Single<AdUnitItem> {
        Log.verbose("YCVBCrossPromotionBannerHelper", "isCacheExpired: $isCacheExpired")
        if (isCacheExpired) {
            return requestAdUnits(adUnitIds)
        } else {
            // An empty stored result falls back to a network request even when the cache is fresh.
            val cacheResult = resultJsonPreference.getString("cacheResult", "")
            if (StringUtils2.isEmpty(cacheResult)) {
                return requestAdUnits(adUnitIds)
            }

            return Single.just(GsonHelper.JsonCodec.fromJson(cacheResult, AdUnitItem::class.java))
        }
    }

    @JvmStatic
    fun showBanner(view: View): Completable {
        // The view is stored before the early return, so a hide acts on the most recently shown
        // view.
        bannerView = WeakReference<View>(view)
        if (hasIncreasedDisplays) {
            return Completable.complete()
        }

        // Set when the method is called, not on subscribe, so repeat calls complete at once.
        hasIncreasedDisplays = true
        return getSharedInitPointerCompletable()
                .andThen(Completable.fromAction { recordBannerDisplay() })
                .subscribeOn(Schedulers.io())
    }

    private fun recordBannerDisplay() {
        val times = resultJsonPreference.getLong("howManyTimesIsDisplayed", 0L)
        resultJsonPreference.setLong("lastShowTime", System.currentTimeMillis())
        resultJsonPreference.setLong("howManyTimesIsDisplayed", times + 1)
        Log.verbose("YCVBCrossPromotionBannerHelper", "How many times is banner displayed: " + (times + 1))
    }

    @JvmStatic
    fun hideBannerInThisLaunch() {
        Log.verbose("YCVBCrossPromotionBannerHelper", "hideYCVCrossBannerInThisLaunch")
        cachedAdUnitItem = AdUnitItem()
        hiddenInThisLaunch = true
        PfCommons.runOnUiThread { hideBannerView() }
    }

    private fun requestAdUnits(adUnitIds: List<String>): Single<AdUnitItem> {
        Log.verbose("YCVBCrossPromotionBannerHelper", "actuallyRequest")
        // The network task applies its own REFRESH_WHEN_EXPIRED cache strategy on top of this
        // helper's stored JSON.
        return Factory.AdUnitContentTask(adUnitIds, CacheConfig.ycvbCrossPromotionAdUnit)
                .setCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build()
                .map { itemListResponse: ItemListResponse ->
                    extractAdUnitItem(itemListResponse)
                }.subscribeOn(Schedulers.io())
    }

    private fun extractAdUnitItem(result: ItemListResponse): AdUnitItem {
        var adUnitItem = AdUnitItem()
        // Only the first item of the first entry is used. An empty response yields an empty item
        // and records no time, so the next load requests again.
        if (result.items.isNotEmpty() && result.items[0].adUnitItems.isNotEmpty()) {
            adUnitItem = result.items[0].adUnitItems[0] as AdUnitItem
            resultJsonPreference.setLong("lastRequestTime", System.currentTimeMillis())
            resultJsonPreference.setString("lastRequestAppVersion", Globals.appVersion())
            resultJsonPreference.setString("cacheResult", GsonHelper.JsonCodec.toJson(adUnitItem))
        }
        return adUnitItem
    }

    private fun loadBannerItem(): Single<AdUnitItem> {
        // A single fixed ad unit ID is requested.
        val adUnitIds = listOf("YMK_Lobby_Banner")

        return isCacheExpired()
                .flatMap { isCacheExpired: Boolean? -> loadCachedOrRequest(adUnitIds, isCacheExpired!!) }
    }

    private fun isCacheExpired(): Single<Boolean> {
        return Single.fromCallable { computeCacheExpired() }.subscribeOn(Schedulers.io())
    }

    /**
     * Does nothing if the view was already garbage-collected or never shown.
     */
    private fun hideBannerView() {
        val view = bannerView?.get()
        if (view != null) {
            view.visibility = View.GONE
        }
    }
}
