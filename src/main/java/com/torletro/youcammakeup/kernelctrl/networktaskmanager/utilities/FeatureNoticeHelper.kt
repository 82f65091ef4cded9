/*
 * Keeps feature-notice popup data in two FeatureNoticeStructure buffers and flips between them, so
 * new server data is written into the idle buffer while the current one keeps serving.
 * initPointerCompletable runs once, is cached, and picks the current buffer from completion state
 * and modification times; every public operation chains after it. initFeatureNotice loads the
 * popup result from a one-day preference cache or from the network. It writes that result into the
 * other buffer when its lastModified is newer. _currentPointer is the shared state read by the
 * show-time, next-index and setup calls.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import app.content.AppGuard
import app.response.PopupResponse
import app.response.PopupResponse.AdUnitGroup
import app.util.PreferencesWrapper
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.Log
import io.reactivex.Single
import io.reactivex.SingleSource
import json.GsonHelper
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object FeatureNoticeHelper {
    private const val TAG = "FeatureNoticeHelper"

    /**
     * Holds exactly two buffers, indexed 0 and 1, which nextPointer alternates between.
     */
    private val bufferList: List<FeatureNoticeStructure> by lazy {
        createBufferList();
    }
    private val resultJsonPreference: PreferencesWrapper by lazy {
        createResultJsonPreference();
    }

    /**
     * cache() makes the body run only once. Later subscribers get the recorded completion
     * replayed, or the recorded error if it failed.
     */
    private val initPointerCompletable: io.reactivex.Completable
            by lazy {
                io.reactivex.Completable.fromRunnable {
                    val lastRequestAppVersion = resultJsonPreference.getString(
                        "lastRequestAppVersion",
                        ""
                    )
                    // An app version change wipes both buffers and all stored results. A first run
                    // also counts, because the stored version defaults to "".
                    if (Globals.getAppVersion() != lastRequestAppVersion) {
                        bufferList[0].clear()
                        bufferList[1].clear()
                        resultJsonPreference.clearAndCommit()
                    }
                    Log.debug(
                        TAG,
                        "initPointerSingle(): bufferList[0].isFileCompleted() = " + bufferList[0].isFileCompleted()
                    )
                    Log.debug(
                        TAG,
                        "initPointerSingle(): bufferList[1].isFileCompleted() = " + bufferList[1].isFileCompleted()
                    )
                    // If both buffers are complete, the newer one wins and ties go to 1. If buffer
                    // 1 is incomplete, 0 is chosen; if only buffer 1 is complete, 1 is chosen. For
                    // example, times 500 and 300 with both complete give 0.
                    _currentPointer =
                        if (bufferList[0].isFileCompleted() && bufferList[1].isFileCompleted()) {
                            if (bufferList[0].getLastModificationTime() > bufferList[1].getLastModificationTime()) {
                                0
                            } else {
                                1
                            }
                        } else if ((!bufferList[0].isFileCompleted() && !bufferList[1].isFileCompleted()) || !bufferList[1].isFileCompleted()) {
                            0
                        } else {
                            1
                        }
                    // When the current buffer is newer than the other, the other is cleared so it
                    // is free for the next write; in the 500/300 case buffer 1 is cleared.
                    if (bufferList[_currentPointer].getLastModificationTime() > bufferList[nextPointer(
                            _currentPointer
                        )].getLastModificationTime()) {
                        bufferList[nextPointer(_currentPointer)].clear()
                    }
                }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).cache()
            }


    /**
     * Written on an io thread and read by later calls, so it is volatile.
     */
    @Volatile
    private var _currentPointer: Int = 0

    @JvmStatic
    fun checkCacheExpired(): Boolean {
        // -1 means no successful fetch was ever stored.
        val lastRequestTime = resultJsonPreference.getLong("lastRequestTime", -1L);
        val currentTime = System.currentTimeMillis()
        // Expired when never fetched, or when AppGuard.isExpired reports that a one-day span has
        // passed. A clock now earlier than the stored time counts as not expired.
        return lastRequestTime == -1L || (currentTime > lastRequestTime && AppGuard.isExpired(
            lastRequestTime,
            TimeUnit.DAYS.toMillis(1L)
        ))
    }

    fun saveResult(resultList: List<PopupResponse.AdUnitGroup>): PopupResponse.AdUnitGroup {
        // The data is stored only when the first group has items, so an empty response neither
        // overwrites the cache nor refreshes its timestamp. An empty list makes resultList[0]
        // throw IndexOutOfBoundsException, which reaches the caller as a stream error.
        if (resultList.size > 0 && !resultList[0].adUnitItems.isEmpty()) {
            resultJsonPreference
                .setLong("lastRequestTime", System.currentTimeMillis())
            resultJsonPreference
                .setString("lastRequestAppVersion", Globals.getAppVersion())
            resultJsonPreference
                .setString("cacheResult", GsonHelper.codec.toJson(resultList[0]))
        }
        return resultList[0]
    }

    fun loadCachedOrFetch(
        adUnitIds: List<String>,
        isCacheExpired: Boolean
    ): SingleSource<PopupResponse.AdUnitGroup> {
        if (isCacheExpired) return fetchFeatureNotices(adUnitIds)
        else {
            val resultSource =
                resultJsonPreference.getString("cacheResult", "")
            // An empty stored string falls back to the network even if the cache is not expired.
            return if (StringUtils2.isEmpty(resultSource)) fetchFeatureNotices(adUnitIds) else
                Single.just(
                    GsonHelper.codec.fromJson(
                        resultSource,
                        AdUnitGroup::class.java
                    )
                )
        }
    }

    @JvmStatic
    // @return A completable that emits an onError or onComplete signal.
    fun initFeatureNotice(): io.reactivex.Completable {
        // Filled inside the io runnable and read later in flatMapCompletable, hence the
        // synchronized list and the atomic integer.
        val lastModificationTimeList = Collections.synchronizedList(ArrayList<Long?>())
        val currentPointer = AtomicInteger()

        return initPointerCompletable
            .andThen(
                io.reactivex.Completable.fromRunnable {
                    // The pointer is snapshotted here, so a switch made elsewhere cannot change
                    // which buffer this chain compares against.
                    currentPointer.set(_currentPointer)
                    Log.debug(TAG, "initFeatureNotice(): currentPointer = $currentPointer")
                    // Added in order, so list index 0 and 1 match the buffer indexes used with
                    // targetIdx.
                    lastModificationTimeList.add(bufferList[0].getLastModificationTime())
                    lastModificationTimeList.add(bufferList[1].getLastModificationTime())
                    Log.debug(
                        TAG,
                        "initFeatureNotice(): lastModificationTimeList = $lastModificationTimeList"
                    )
                })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .andThen(getRequestResult())
            .flatMapCompletable { result: AdUnitGroup ->
                val targetIdx = currentPointer.get()

                // Save buffer only when cops send updated data.
                if (result.adUnitItems.isNotEmpty() &&
                    result.adUnitItems[0].lastModified > lastModificationTimeList[targetIdx]!!
                ) {
                    // Only the first newer result in the process gets written; any later or
                    // concurrent call skips it and completes. For example, current buffer time 100
                    // and server lastModified 150 lead to a write into the other buffer.
                    if (updatingFlag.compareAndSet(false, true)) {
                        // New data always goes into the idle buffer, never the one currently
                        // served.
                        return@flatMapCompletable bufferList[nextPointer(targetIdx)]
                            .update(
                                result
                            )
                            .andThen(io.reactivex.Completable.fromRunnable {
                                // Switch current bufferModels if the bufferList is pending.
                                if (lastModificationTimeList[targetIdx] != null && lastModificationTimeList[targetIdx] == -1L) {
                                    // The pointer flips only when the snapshot time of the current
                                    // buffer was -1 and the freshly written buffer reports
                                    // completion.
                                    if (bufferList[nextPointer(targetIdx)].isFileCompleted()) {
                                        switchCurrentBufferPointer()
                                    }
                                }
                            })
                            .doOnError { e: Throwable ->
                                Log.errorThrowable(
                                    TAG,
                                    "error(): ",
                                    e
                                )
                                // Reset only on error so a later call can try again; after a
                                // successful write it stays set.
                                updatingFlag
                                    .set(false)
                            }
                    }
                }
                // With no newer data, or with a write already claimed, the chain completes without
                // touching any buffer.
                io.reactivex.Completable.complete()
            }
    }

    private fun switchCurrentBufferPointer() {
        Log.debug(TAG, "switchCurrentBufferPointer()")
        _currentPointer = nextPointer(_currentPointer)
    }

    /**
     * This is the network path; saveResult persists a non-empty result before it is emitted.
     */
    private fun fetchFeatureNotices(adUnitIds: List<String>): Single<AdUnitGroup> {
        return Factory
            .getFeatureNoticesTaskBuilder(
                adUnitIds,
                null, null, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.currentContext()
            )
            .map(
                { resultList -> saveResult(resultList) }
            )
    }

    private fun getRequestResult(): Single<AdUnitGroup> {
        // Upgrade users and new users request different ad unit ids, which are then used for both
        // the cache and the fetch.
        val adUnitIds = (
                if (VersionUtils.isUpgradeUser()) {
                    listOf("upgrade_user_feature_notice")
                } else {
                    listOf("new_user_feature_notice")
                })

        Log.debug(
            TAG,
            "getRequestResult(): isUpgradeUser() = " + VersionUtils.isUpgradeUser()
        )
        return isCacheExpired()
            .flatMap { isCacheExpired ->
                loadCachedOrFetch(adUnitIds, isCacheExpired)
            }
    }

    private fun isCacheExpired(): Single<Boolean> {
        // The preference read runs on the io scheduler rather than on the subscribing thread.
        return Single.fromCallable { checkCacheExpired() }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    @JvmStatic
    fun updateLastShowTime(
        time: Long,
        mode: FeatureNoticeMode
    ): io.reactivex.Completable {
        // The buffer is chosen from _currentPointer after initPointerCompletable runs.
        return initPointerCompletable
            .andThen(io.reactivex.Completable.defer {
                // defer reads _currentPointer only after initialisation completes, not when the
                // chain is assembled.
                bufferList[_currentPointer].setLastShowTime(
                    time,
                    mode
                )
            })
    }


    @JvmStatic
    fun updateNextIndex(index: Int, mode: FeatureNoticeMode): io.reactivex.Completable {
        // The buffer index is fixed after pointer initialisation.
        return initPointerCompletable
            .andThen(io.reactivex.Completable.defer {
                // Like updateLastShowTime, the write goes to whichever buffer is current at
                // subscription time.
                bufferList[_currentPointer].setNextIndex(
                    index,
                    mode
                )
            })
    }

    @JvmStatic
    fun setupPost2(
        mode: FeatureNoticeMode
    ): Single<FeatureNoticeStructure.SetupPostResult> {
        // The buffer index is fixed after pointer initialisation.
        return initPointerCompletable
            .andThen(Single.defer {
                // Emits the SetupPostResult of the current buffer.
                bufferList[_currentPointer].setupPost(
                    mode
                )
            })
    }


    private val updatingFlag: AtomicBoolean by lazy {
        createIsUpdating()
    }

    private fun nextPointer(currentIdx: Int): Int {
        // Maps 0 to 1 and 1 to 0.
        return (currentIdx + 1) % 2
    }

    private fun createBufferList(): List<FeatureNoticeStructure> =
        listOf(FeatureNoticeStructure(0), FeatureNoticeStructure(1))

    private fun createResultJsonPreference(): PreferencesWrapper = PreferencesWrapper(TAG)

    private fun createIsUpdating(): AtomicBoolean = AtomicBoolean(false)
}
