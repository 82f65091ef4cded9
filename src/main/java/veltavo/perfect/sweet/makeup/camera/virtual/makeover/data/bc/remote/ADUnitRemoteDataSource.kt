/*
 * Fetches ad unit content for a list of ad unit ids on the IO dispatcher and turns it into
 * database entity rows. get() blocks on a network task future and flattens every item of every
 * returned ad unit into an AdUnitItemEntity. It reports the outcome both as its return value and
 * by posting to resultLiveData. An AtomicBoolean lets only one fetch run at a time per instance.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote

import androidx.lifecycle.MutableLiveData
import app.content.CacheConfig
import app.content.Result2
import app.database.bc.DatabaseBCADUnitItem as AdUnitItemEntity
import app.database.bc.DatabaseBCADUnitBannerImageList as BannerImageListEntity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.utility.CacheStrategies
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Works with the ADUnit API to get information.
 *
 */
class ADUnitRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Receives Info when a fetch starts, then Success or Failure; postValue is used because get
     * runs on an IO thread, not the main thread.
     */
    private val resultLiveData = MutableLiveData<Result2<List<AdUnitItemEntity>>>()

    /**
     * Set while a fetch is in progress; claimed by compareAndSet at the start of get and cleared
     * in its finally block, so a failed fetch never leaves it stuck.
     */
    private val fetching = AtomicBoolean(false)

    /**
     * Fetch ad unit items from ad unit server.
     */
    suspend fun get(
        adUnitId: List<String>
    ): Result2<List<AdUnitItemEntity>> = withContext(ioDispatcher) {
        // A request is already running.
        if (!fetching.compareAndSet(false, true)) {
            // Returns without touching fetching, since this call never claimed it; the call
            // already running will clear it.
            return@withContext Result2.Info()
        }
        resultLiveData.postValue(Result2.Info())

        return@withContext try {
            Log.verbose(TAG, "adUnitId: $adUnitId")
            // Blocks the IO thread until the task's future completes and keeps waiting through
            // interrupts; a failed task surfaces as an exception caught below.
            val adUnitsReply = Uninterruptibles.getUninterruptibly(
                Factory.AdUnitContentTask(adUnitId, CacheConfig.launcherAdUnit)
                    .setCacheEnabled(true)
                    .setCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                    .build().toFuture()
            )
            // Each ad unit's items become one row apiece tagged with that unit's adUnitID, so a
            // reply with two units holding three and one items yields four rows.
            val databaseBCADUnitItems = adUnitsReply.items.flatMap { adUnit ->
                adUnit.adUnitItems.map { adUnitItem ->
                    AdUnitItemEntity(
                        adUnit.adUnit.adUnitID,
                        adUnitItem.adUnitItemID,
                        adUnitItem.endDate,
                        adUnitItem.isQueen,
                        adUnitItem.actionURL,
                        adUnitItem.weight,
                        adUnitItem.minAppVersion,
                        adUnitItem.adImageURL,
                        adUnitItem.lastModified,
                        adUnitItem.type,
                        adUnitItem.order,
                        adUnitItem.bannerTitle,
                        adUnitItem.featureName,
                        adUnitItem.bannerImageList!!.let {
                            // bannerImageList must be present: a null throws at the assertion
                            // above and the whole fetch ends as Failure, not just that item.
                            BannerImageListEntity(
                                it.banner16to9,
                                it.banner20to9,
                                it.banner4to3,
                                it.static16to9,
                                it.static20to9,
                                it.static4to3,
                                it.video16to9,
                                it.video20to9,
                                it.video4to3
                            )
                        },
                        adUnitItem.isPremium
                    )
                }
            }
            resultLiveData.postValue(
                Result2.Success(data = databaseBCADUnitItems)
            )
            Log.verbose(TAG, "ADUnitRemoteDataSource databaseBCADUnitItems: $databaseBCADUnitItems")
            Result2.Success(data = databaseBCADUnitItems)
        } catch (e: Exception) {
            Log.error(TAG, "Exception: $e")
            resultLiveData.postValue(Result2.Failure(e))
            Result2.Failure(e)
        } finally {
            fetching.set(false)
        }
    }

    companion object {
        private const val TAG = "ADUnitRemoteDataSource"
    }

}
