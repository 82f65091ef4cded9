/*
 * Keeps launcher content by pairing remote and local data sources. The refresh methods fetch from
 * a remote source on ioDispatcher and write to the matching local source, while the get methods
 * only read local sources and return their LiveData. Each refresh stops early when its
 * LowMemoryRestriction check blocks it or the remote result is not a success. Banner state runs
 * through Rx instead: loadBanner shows a cached live-show flag at once, then a network callback
 * may raise it to true. loadLauncherBanner posts its response into launcherBanner, which callers
 * read back through getLauncherBanner.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.bc

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ad.unit.AdUnitPayload
import app.content.CacheConfig
import app.content.isSuccess
import app.database.bc.DatabaseBCRefreshSettings as RefreshSettingsEntity
import app.launcher.BCItem
import app.launcher2.LauncherEditorChoiceItem
import app.launcher2.LauncherADUnitItem
import app.response.ResultResponse
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.ADUnitLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.EditorChoiceLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.HowToLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.RefreshTimeLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote.ADUnitRemoteDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote.EditorChoiceRemoteDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote.HowToRemoteDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc.BCGetHowToSettingResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.NetworkTaskProvider
import rx.ErrorConsumers
import io.reactivex.schedulers.Schedulers
import ycl.daltarex.model.Live
import ycl.daltarex.model.network.NetworkLive

/**
 * Repository that loads and caches how-tos, editor's choice, AD units, refresh settings and launcher banners.
 *
 * @param howToRemoteDataSource How-to info remote data source
 * @param howToLocalDataSource How-to info local data source
 * @param refreshTimeLocalDataSource Refresh time info local data source
 * @param editorChoiceRemoteDataSource Editor's choice info remote data source
 * @param editorChoiceLocalDataSource Editor's choice info local data source
 * @param adUnitRemoteDataSource AD Unit info remote data source
 * @param adUnitLocalDataSource AD Unit info local data source
 * @param ioDispatcher Dispatcher for running code in coroutine scope
 */
class DefaultBCRepository(
    private val howToRemoteDataSource: HowToRemoteDataSource,
    private val howToLocalDataSource: HowToLocalDataSource,
    private val refreshTimeLocalDataSource: RefreshTimeLocalDataSource,
    private val editorChoiceRemoteDataSource: EditorChoiceRemoteDataSource,
    private val editorChoiceLocalDataSource: EditorChoiceLocalDataSource,
    private val adUnitRemoteDataSource: ADUnitRemoteDataSource,
    private val adUnitLocalDataSource: ADUnitLocalDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    companion object {
        const val TAG = "DefaultBCRepository"
    }

    /**
     * Starts as false and is exposed read-only through getLiveShowState; loadBanner and
     * onBannersLoaded are its only writers.
     */
    private val liveShowState = MutableLiveData(false)
    private val launcherBanner = MutableLiveData<Live.ListLauncherBannerResponse>()

    fun getLiveShowState(): LiveData<Boolean> = liveShowState

    private fun onBannersLoaded(getBannersResponse: ResultResponse) {
        // Only the banners of the first result entry are checked, and any non-empty list counts as
        // having a live show.
        val hasLiveShow = !CollectionUtils.isEmpty(getBannersResponse.result[0].banners)
        Log.verbose(TAG, "getBanner hasLiveShow: $hasLiveShow")

        CacheConfig.ymkNewLauncherLiveShow.removeEntry(hasLiveShow.toString())

        // The state only moves from false to true here and is never lowered, so a later empty
        // response leaves an earlier true in place. postValue is used because this runs as an Rx
        // callback, where postValue is allowed off the main thread.
        if (liveShowState.value == false && hasLiveShow) {
            liveShowState.postValue(true)
        }
    }

    @SuppressLint("CheckResult")
    fun loadBanner() {
        // Uses setValue, which LiveData only allows on the main thread, so loadBanner must be
        // called from the main thread.
        if (LowMemoryRestriction.isBannerRestricted()) {
            liveShowState.value = false
            return
        }

        val liveShowCache = CacheConfig.ymkNewLauncherLiveShow
        // A stale country cache always yields false. Otherwise cacheKey is parsed with toBoolean,
        // so "true" in any letter case gives true and any other string gives false.
        val cache = if (liveShowCache.isCountryStale) {
            false
        } else {
            liveShowCache.cacheKey.toBoolean()
        }
        Log.verbose(TAG, "getBanner cache: $cache")
        Log.verbose(TAG, "cache.isCountryChanged: ${liveShowCache.isCountryStale}")
        // The cached flag is published before the request below, so observers see an answer before
        // the network replies.
        liveShowState.value = cache

        // The subscription is not kept, so it cannot be disposed, and an error is only logged
        // without changing liveShowState.
        RequestBuilderHelper
            .fetchBannerAd(BannerUtils.BannerAdUnitType.LAUNCHER_BANNER_BOTTOM, "", "")
            .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io())
            .subscribe(::onBannersLoaded, ErrorConsumers.errorLogger)
    }

    @SuppressLint("CheckResult")
    fun loadLauncherBanner() {
        // Like loadBanner, this keeps no handle to the subscription, and a failure only logs,
        // leaving launcherBanner at its last value.
        NetworkLive.listLauncherBanners()
            .toSingle()
            .subscribe(::onLauncherBannerResponse, ErrorConsumers.errorLogger)
    }

    private fun onLauncherBannerResponse(response: Live.ListLauncherBannerResponse) {
        launcherBanner.postValue(response)
    }

    fun getLauncherBanner(): LiveData<Live.ListLauncherBannerResponse> = launcherBanner

    suspend fun getEditorChoice(): LiveData<List<LauncherEditorChoiceItem>> =
        withContext(ioDispatcher) {
            editorChoiceLocalDataSource.getEditorChoice()
        }

    suspend fun getFeatured(): LiveData<List<LauncherADUnitItem>> =
        withContext(ioDispatcher) {
            val result: LiveData<List<LauncherADUnitItem>>
            // Caps the featured list at 3 items under the video playback restriction, or 30
            // otherwise.
            val maxCount: Int = if (LowMemoryRestriction.isFeaturedVideoPlaybackRestricted()) 3 else 30
            val featuredResize = listOf("YMK_launcher_featured_resize_A")
            result = adUnitLocalDataSource.get(featuredResize, maxCount)
            result
        }

    suspend fun getHowTos(): LiveData<List<BCItem>> =
        withContext(ioDispatcher) {
            howToLocalDataSource.getHowTos()
        }

    suspend fun getRefreshSettings(): RefreshSettingsEntity? =
        withContext(ioDispatcher) {
            refreshTimeLocalDataSource.getRefreshSettings()
        }

    suspend fun getRetouch(): LiveData<List<LauncherADUnitItem>> =
        withContext(ioDispatcher) {
            val retouch = listOf("YMK_launcher_retouch")
            // Unlike getFeatured, this always allows 30 items and checks no restriction.
            adUnitLocalDataSource.get(retouch, 30)
        }

    suspend fun refreshEditorChoice() {
        withContext(ioDispatcher) {
            // When restricted, the local cache is left as it is, so getEditorChoice keeps
            // returning the earlier data.
            if (LowMemoryRestriction.isEditorChoiceRestricted()) {
                return@withContext
            }

            val result = editorChoiceRemoteDataSource.getEditorChoice()
            if (!result.isSuccess()) {
                return@withContext
            }

            try {
                // A null data would throw here, and the catch below absorbs that as well as any
                // save failure, only logging it.
                editorChoiceLocalDataSource.saveEditorChoice(result.data!!)
            } catch (e: Exception) {
                Log.debugArgs(e)
            }
        }
    }

    suspend fun refreshHowTos() {
        withContext(ioDispatcher) {
            if (LowMemoryRestriction.isHowToRestricted()) {
                return@withContext
            }

            // This method has no try/catch, so a failed cast of data or a failing save propagates
            // to the caller.
            val result = howToRemoteDataSource.getHowToResponse()
            if (!result.isSuccess()) {
                return@withContext
            }

            (result.data as BCGetHowToSettingResponse).let {
                howToLocalDataSource.saveHowTos(it.results)
                // Orders are saved after the items, and if saving items throws, the orders are not
                // saved.
                howToLocalDataSource.saveHowToOrders(it.orders)
            }
        }
    }

    suspend fun refreshLauncherADUnit() {
        withContext(ioDispatcher) {
            // Holds only the unit names whose restriction is off; both restricted means no request
            // is made.
            val adUnitNames = ArrayList<String>()
            if (!LowMemoryRestriction.isRetouchRestricted()) {
                adUnitNames.add("YMK_launcher_retouch")
            }
            if (!LowMemoryRestriction.isFeaturedRestricted()) {
                adUnitNames.add("YMK_launcher_featured_resize_A")
            }
            if (adUnitNames.isEmpty()) {
                return@withContext
            }

            val result = adUnitRemoteDataSource.get(adUnitNames)
            if (!result.isSuccess()) {
                return@withContext
            }

            try {
                // A null data or a save failure is caught below and only logged, leaving the
                // stored units unchanged.
                adUnitLocalDataSource.save(result.data!!)
            } catch (e: Exception) {
                Log.debugArgs(e)
            }
        }
    }

    /**
     * Returns whatever saveRefreshSettings returns, run on ioDispatcher.
     */
    suspend fun saveRefreshSettings(settings: RefreshSettingsEntity) =

        withContext(ioDispatcher) {
            refreshTimeLocalDataSource.saveRefreshSettings(settings)
        }
}
