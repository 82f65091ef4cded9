/*
 * Groups lip art operations in one singleton: a check for premium lip art palettes, syncs of
 * inplace and store metadata, item downloads, preview payloads for the web store, error dialogs
 * and copying stored color intensities onto color data. Metadata lookups try LipArtInplaceHelper
 * first and fall back to LipArtStoreHelper. When both return MakeupItemMetadata.EMPTY, the
 * download and preview paths fetch metadata over the network by GUID and use the first result.
 * Database reads run on YmkDatabase.queryScheduler, and results reach the main thread where the
 * code asks for it.
 */
package app.store

import android.app.Activity

import androidx.annotation.WorkerThread

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.pf.common.android.PackageUtils
import com.pf.common.network.DownloadKey
import com.pf.common.network.TypedPair
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupItemType
import com.pf.ymk.model.YMKPrimitiveData

import io.reactivex.functions.Consumer
import app.ids.YmkDatabase

import app.util.CollectionUtils
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.StringUtils2

import app.content.SkuDownloader

import w.dialogs.AlertDialog

import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.CompletableObservers
import rx.ErrorConsumers

import java.util.ArrayList

object LipArtHelper {
    private val TAG = "LipArtHelper"

    var lipArtStoreFlag = false

    /**
     * Looks only at the first file item of each default lip art name. It returns true at the first
     * palette whose source type is MAKEUP_PREMIUM, and false when no name has files or no palette
     * qualifies. It reads PanelDataCenter synchronously, so queryHasPremiumLipArt wraps it.
     */
    private fun hasPremiumLipArt(): Boolean {
        for (lipArt in PanelDataCenter.getNamesForModeDefault(BeautyMode.LIP_ART)) {
            val files = PanelDataCenter.getFileItems(lipArt)
            if (CollectionUtils.isEmpty(files)) continue
            val palette = PanelDataCenter.getPalette(files[0].getPaletteGuid())
            if (palette != null && palette.sourceType == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM) return true
        }
        return false
    }

    /**
     * The callable is deferred, so the scan starts only on subscription. It runs on the query
     * scheduler and delivers the result on the main thread.
     */
    fun queryHasPremiumLipArt(): Single<Boolean> {
        return Single.fromCallable { hasPremiumLipArt() }
            .subscribeOn(YmkDatabase.queryScheduler)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Stores the promote-lip-art flag in preferences; it is reached only after the store sync
     * chain in queryPremiumItems completes.
     */
    private fun markPremiumItemsQueried() {
        PreferenceHelper.setQueryPromoteLipArt(true)
        Log.debug(TAG, "LipArtStoreItemsHelper queryPremiumMakeupItem finish")
    }

    /**
     * A getter, so shouldUseCache is read on every access. The Completable.defer below therefore
     * makes that choice after the sync finishes, not when the chain is built.
     */
    private val storeSingle: CompletableSource
        get() = if (LipArtStoreHelper.shouldUseCache()) {
            IAPWebStoreHelper.createSaveStateTask()
        } else {
            io.reactivex.Completable.complete()
        }

    /**
     * Returns early when restricted outside video mode, and otherwise always starts the inplace
     * metadata load. If the purchase state check passes and the store cache is not in use, it only
     * reloads cached store metadata (when present) and returns. In that case no store sync runs
     * and the preference is not set. Every other case syncs the store, then runs storeSingle, then
     * marks the query done.
     */
    fun queryPremiumItems() {
        if (isIapRestricted(false)) {
            return
        }

        LipArtInplaceHelper.loadMetadataForType(MakeupItemType.LIP_ART.getName())
            .subscribe(CompletableObservers.forAction {
                Log.debug(TAG, "LipArtInplaceHelper queryPremiumMakeupItem finish")
            })

        if (IAPInfo.getInstance().checkPurchaseState()) {
            if (!LipArtStoreHelper.shouldUseCache()) {
                if (LipArtStoreHelper.hasCachedMetadata) {
                    LipArtStoreHelper.loadMetadata2()
                        .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger)
                }
                return
            }
        }
        LipArtStoreHelper.syncStoreItems(MakeupItemType.LIP_ART.getName())
            .andThen(io.reactivex.Completable.defer { storeSingle })
            .subscribe(CompletableObservers.forAction { markPremiumItemsQueried() })
    }

    /**
     * Uses only the first metadata, so the list must not be empty.
     */
    private fun downloadFirstItem(
        reportConsumer: Consumer<TypedPair.ProgressPair>?,
        metadatas: List<MakeupItemMetadata>
    ): SingleSource<TypedPair.FilePair> {
        return downloadItem(metadatas[0], reportConsumer)
    }

    /**
     * Overwrites any existing file, keys the task by the item GUID and tags it as premium.
     * Progress goes to reportConsumer on the main thread, and that consumer may be null.
     */
    fun downloadItem(
        metadata: MakeupItemMetadata,
        reportConsumer: Consumer<TypedPair.ProgressPair>?
    ): Single<TypedPair.FilePair> {
        return DownloadMakeupHelper.DownloadOptions.fromMetadata(metadata)
            .setOverwrite(true)
            .setKey(DownloadKey.StringKey.of(metadata.getGuid()))
            .setSourceType(YMKPrimitiveData.SourceType.MAKEUP_PREMIUM)
            .startTask()
            .observe(reportConsumer, AndroidSchedulers.mainThread())
    }

    fun downloadItemByGuid(
        guid: String, reportConsumer: Consumer<TypedPair.ProgressPair>?
    ): Single<TypedPair.FilePair> {
        val metadata = findMetadata(guid)
        // Local metadata skips the network; otherwise the GUID is fetched remotely and the first
        // result is downloaded.
        return if (metadata == MakeupItemMetadata.EMPTY) {
            Factory.MetadataByGuidQuery(listOf(guid)).fetch()
                .flatMap { metadatas: List<MakeupItemMetadata> ->
                    downloadFirstItem(reportConsumer, metadatas)
                }
        } else downloadItem(metadata, reportConsumer)
    }

    private fun createPreviewInfo(
        previewKey: String,
        metadata: MakeupItemMetadata
    ): Single<IAPStruct.PayloadPreviewInfo> {
        return Single.fromCallable { buildPreviewInfo(previewKey, metadata) }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    /**
     * Returns MakeupItemMetadata.EMPTY when neither the inplace nor the store helper knows the id.
     */
    fun findMetadata(patternId: String): MakeupItemMetadata {
        var metadata = LipArtInplaceHelper.findMetadata(patternId)
        if (metadata === MakeupItemMetadata.EMPTY) {
            metadata = LipArtStoreHelper.findByGuid(patternId)
        }
        return metadata
    }

    /**
     * If the remote fetch returns an empty list, toPreviewInfoSingle yields an empty
     * PayloadPreviewInfo instead of an error.
     */
    fun getPreviewInfo(patternId: String): Single<IAPStruct.PayloadPreviewInfo> {
        val itemMetadata = findMetadata(patternId)
        return if (itemMetadata != MakeupItemMetadata.EMPTY) {
            createPreviewInfo(patternId, itemMetadata)
        } else Factory.MetadataByGuidQuery(listOf(patternId)).fetch()
            .flatMap { metadatas: List<MakeupItemMetadata> -> toPreviewInfoSingle(patternId, metadatas) }
    }

    /**
     * At most one message is chosen. A TemplateNotFoundException with a live activity gives "item
     * does not exist". Otherwise, a missing network gives the network message. Any other case,
     * including a null error with the network up, shows nothing, and so does a dead activity.
     */
    fun showError(e: Throwable?, activity: Activity?) {
        var message: String? = null
        if (e is YMKNetworkAPI.TemplateNotFoundException && HangupListeners.isActivityAlive(activity)) {
            message = ResourceUtils.getString(R.string.common_error_item_does_not_exist)
        } else if (!YMKNetworkAPI.isNetworkAvailable()) {
            message = ResourceUtils.getString(R.string.network_not_available)
        }
        if (StringUtils2.isEmpty(message) || !HangupListeners.isActivityAlive(activity)) {
            return
        }
        AlertDialog.StyledBuilder(activity!!)
            .setNoTitle().setMessage(message)
            .setPositiveButtonRes(R.string.dialog_Ok, null)
            .show()
    }

    private fun toPreviewInfoSingle(
        itemGuid: String, itemMetadatas: List<MakeupItemMetadata>
    ): Single<IAPStruct.PayloadPreviewInfo> {
        if (CollectionUtils.isEmpty(itemMetadatas)) {
            return Single.just(IAPStruct.PayloadPreviewInfo())
        }
        return createPreviewInfo(itemGuid, itemMetadatas[0])
    }

    /**
     * Restricted if any one holds: video mode without purchase state, the China store, a non-YMK
     * platform, or a series threshold below 41.0. For example, a threshold of 40.5 restricts even
     * when the other checks pass.
     */
    fun isIapRestricted(isVideoMode: Boolean): Boolean {
        val config = SkuDownloader.SeriesSkuDownloader.getSeriesConfig()
        return !IAPInfo.getInstance().checkPurchaseState() && isVideoMode
                || StoreProvider.CURRENT.isChina()
                || !PackageUtils.isYmkPlatform()
                || config.threshold < 41.0f
    }

    /**
     * The requested item always comes first, marked "downloaded". Every other store item follows;
     * the GUID check keeps the requested one from appearing twice. An item is marked "not" when
     * PanelDataCenter has no names for it. Example: key A with store items A, B, C, where only B
     * is installed, gives [A downloaded, B downloaded, C not] and itemSize 3.
     */
    private fun buildPreviewInfo(
        previewKey: String,
        metadata: MakeupItemMetadata
    ): IAPStruct.PayloadPreviewInfo {
        val previews = ArrayList<IAPStruct.PreviewInfoItem>()

        previews.add(IAPStruct.PreviewInfoItem().apply {
            guid = previewKey
            type = "LipArt"
            thumbnail = metadata.getThumbnailUrl()
            download = "downloaded"
        })

        val allMetadata = LipArtStoreHelper.getItems()
        for (info in allMetadata) {
            if (previewKey != info.getGuid()) {
                val names = PanelDataCenter.getNamesForItem(info.getGuid())
                previews.add(IAPStruct.PreviewInfoItem().apply {
                    guid = info.getGuid()
                    type = "LipArt"
                    thumbnail = info.getThumbnailUrl()
                    download = if (CollectionUtils.isEmpty(names)) "not" else "downloaded"
                })
            }
        }

        return IAPStruct.PayloadPreviewInfo().apply {
            type = "LipArt"
            itemList = previews
            itemSize = previews.size
            backAction = "hide"
        }
    }

    /**
     * Reads comma-separated intensities from the palette's first file item. Color i gets the i-th
     * value, or the first value once the list runs out. For example, "30,60" with three colors
     * sets 30, 60, 30. Only the whole string is trimmed, so each part must parse with toInt, or
     * toInt throws NumberFormatException. A palette without files, or an empty color list, changes
     * nothing.
     */
    @WorkerThread
    fun applyColorIntensities(
        paletteId: String, makeupColors: List<YMKPrimitiveData.ColorData>
    ) {
        val files = PanelDataCenter.getFileItems(paletteId)
        if (CollectionUtils.isEmpty(files)) {
            return
        }
        val colorIntensities = files[0].getColorIntensities()
        val intensities = colorIntensities.trim()
            .split(",")
        val intensitiesSize = intensities.size
        val colorDataSize = makeupColors.size
        for (index in 0 until colorDataSize) {
            val intensity = intensities[if (index < intensitiesSize) index else 0].toInt()
            makeupColors[index].setIntensity(intensity)
        }
    }
}
