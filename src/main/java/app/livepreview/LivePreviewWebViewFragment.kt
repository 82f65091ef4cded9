/*
 * Hosts a store web page next to the live camera and lets that page drive the camera preview: the
 * page calls JsInterface to download or try items, and store events reach onWebStoreEvent.
 * Fragment arguments, either plain bundle keys or a deep link URI, decide which preview is built:
 * a makeup collection, lip art (one pattern or a free-try list), an effects pack, or a single
 * downloaded look. Each builder fills a PayloadPreviewInfo, sends it to the page through
 * updatePreviewInfo, and applies the selected entry to the camera through applyEffectAtIndex. Rx
 * subscriptions collect in disposables3 until onDestroy, and deep link downloads wait on
 * readySubject, which onResume completes. livePreviewCameraCtrl is lateinit, so
 * setLivePreviewCameraCtrl must run before any apply or reset path reaches the camera.
 */
package app.livepreview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.annotation.WorkerThread

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.WebViewFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadLookEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.effectPack.EffectPackOrderUnit
import app.store.IapCategoryPromotionHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.MakeupCollectionDownloader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.BCEventAppRequest
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.DownloadPreviewItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.FreeTryResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PreviewInfoItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper.ItemMetaData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper.SubItemInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory

import com.torletro.beautycircle.utility.js.YouCamEvent
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectPackHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.renvivel.model.Model
import com.pf.common.android.DeviceUtils
import com.pf.common.concurrent.CallingThread
import com.pf.common.network.DownloadTask
import com.pf.common.network.TypedPair
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.Log
import com.pf.common.utility.UriUtils
import com.pf.common.utility.ApiRequest
import com.pf.makeupcam.camera.ApplyEffectCtrl.EffectConfig
import com.pf.makeupcam.camera.ApplyEffectCtrl.EffectFeature
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupItemType
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.FunStickerTemplate

import app.appinfo.PfCommons

import app.ids.YmkDatabase

import app.effect.EffectPackInfo
import app.effect.EffectPackInfoDao
import app.effect.EffectPackItemInfo
import app.effect.EffectPackItemInfoDao

import app.futures.ChainedFuture

import app.editflow.Session as BusyIndicator

import io.reactivex.subjects.CompletableSubject

import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference

import app.store.LipArtHelper
import app.store.LipArtStoreHelper

import app.content.PurchaseHelper

import rx.ErrorConsumers as RxErrors

import app.util.CollectionUtils
import app.util.HangupListeners
import app.util.ResourceUtils as ResUtils
import app.util.StringUtils2

import w.dialogs.AlertDialog

/**
 * Registered as a web store listener in onResume and removed in onDestroy, so store events arrive
 * only while the fragment is between those two calls.
 */
open class LivePreviewWebViewFragment : WebViewFragment(), IAPWebStoreHelper.WebStoreListener {
    /**
     * The companion helpers are callbacks for the Rx and future chains below; each takes the
     * fragment as an explicit argument instead of reading it from this.
     */
    companion object {
        private const val TAG = "LivePreviewWebViewFragment"
        /**
         * Shared by every instance of the class. onActivityCreated sets it from the host
         * activity's intent, and it keeps the last value written by any instance.
         */
        private var isFromLiveCamera = false
        val isLiveModeOn: Boolean
            get() = isFromLiveCamera

        /**
         * Receives the pack and item pair from queryPackAndItem inside applyEffectPackItem's map
         * step, so it runs on the io scheduler.
         */
        private fun applyPairToCamera(hh: LivePreviewWebViewFragment, pair: Pair<EffectPackInfo, EffectPackItemInfo>) {
            val info = pair.first
            val template = pair.second
            hh.applyPanelTemplate(info, template)
        }

        /**
         * The session can be null if the chain failed before the busy indicator was acquired,
         * hence the null-safe close.
         */
        private fun onApplyEffectSuccess(busySession: BusyIndicator?) {
            Log.debug(TAG, "applyEffectPack success")
            busySession?.close()
        }

        /**
         * Closes the busy indicator on failure as well, so a failed query or apply does not leave
         * it on screen.
         */
        private fun onApplyEffectError(busySession: BusyIndicator?, e: Throwable?) {
            Log.errorThrowable(TAG, "applyEffectPack error!", e)
            busySession?.close()
        }

        /**
         * Builds a LIP_ART camera configuration for one pattern and returns the camera control's
         * future for applying it. The pattern id is the first name PanelDataCenter lists for the
         * guid. Its beauty group gives the lipstick colors, and LipArtHelper adjusts their
         * intensities before they are set on every setting. If no names are listed, the pattern is
         * treated as not downloaded and the future fails at once. buildPatternApplyFuture runs
         * this on the database query scheduler.
         */
        private fun applyPatternToCamera(
            patternGuid: String,
            livePreviewWebViewFragment: LivePreviewWebViewFragment
        ): ListenableFuture<EffectFeature> {
            val lipArtPatterns = PanelDataCenter.getNamesForItem(patternGuid)
            if (CollectionUtils.isEmpty(lipArtPatterns)) {
                return Futures.immediateFailedFuture(IllegalArgumentException("pattern didn't download"))
            }
            // When several names are listed for the guid, only the first one is used as the
            // pattern and palette id.
            val patternId = lipArtPatterns[0]
            val beautyGroup = PanelDataCenter.getBeautyGroup(patternId)
            val lipsticks = PanelDataCenter.getEffectsForGroup(beautyGroup)
            LipArtHelper.applyColorIntensities(patternId, lipsticks)
            val effectConfig = EffectConfig.EffectConfigBuilder()
                .setMode(BeautyMode.LIP_ART)
                .setName(patternId)
                .setCategory(patternGuid)
                .build()
            // Pattern guid, palette id, colors and effect payload are set for all settings, so
            // every layer of the configuration shares one pattern.
            val config = livePreviewWebViewFragment.livePreviewCameraCtrl.applyEffectCtrl.newConfiguration(BeautyMode.LIP_ART)
                .setPatternIdForAll(patternGuid)
                .setPaletteIdForAll(patternId)
                .setColorsForAll(lipsticks)
                .setPayloadForAll(PanelDataCenter.getEffectHandler(effectConfig))
            // an active face art is layered behind the lip art pattern
            if (LiveSettings.getInstance().isModeActive(BeautyMode.FACE_ART)) {
                val faceArts = LiveSettings.getInstance()
                    .getActiveList(BeautyMode.FACE_ART)
                // The pattern guid comes first, followed by each active face art. For example,
                // pattern P with active face arts [F1, F2] gives item ids [P, F1, F2]. If the mode
                // is active but its list is empty, the item ids are left unset.
                val layers = ArrayList<String>()
                if (!CollectionUtils.isEmpty(faceArts)) {
                    layers.add(patternGuid)
                    layers.addAll(faceArts!!)
                    config.setItemIdsForAll(layers)
                }
            }
            // The first setting is pushed into PanelDataCenter's mode state before the
            // configuration is built, so the panel data matches what the camera is asked to apply.
            PanelDataCenter.applyEffectToMode(BeautyMode.LIP_ART, config.getSetting(0))
            val localConfig = config.build()
            // The returned future completes when the camera control finishes applying;
            // onLipArtFuture waits on it on the main thread.
            return livePreviewWebViewFragment.livePreviewCameraCtrl.get(localConfig)
        }

        /**
         * Stores the fetched effects-pack info and its selected index. The page receives the info
         * here only if it has already reported web_function_ready; otherwise that later event
         * pushes it through updateSourceType. The camera apply happens in both cases.
         */
        private fun onPreviewInfoLoaded(hh: LivePreviewWebViewFragment, info: PayloadPreviewInfo) {
            hh.previewInfo = info
            hh.selectedIndex = info.selectedIndex
            if (hh.isWebFunctionReady) {
                hh.updatePreviewInfo(info)
            }
            hh.applyEffectAtIndex(hh.selectedIndex)
        }

        private fun logDownloadQueryError(e: Throwable) {
            Log.errorThrowable(TAG, "downloadQueryAndGetPreviewInfoPayload Error", e)
        }

        /**
         * Reports success to the page and marks the entry downloaded, but does not apply the look
         * to the camera; the page makes a separate try call for that.
         */
        private fun onLookDownloaded(item: DownloadPreviewItem, hh: LivePreviewWebViewFragment, result: Any?) {
            Log.debug(TAG, "download success")
            IAPWebStoreHelper.sendPreviewDownloadResult(item, true)
            hh.markItemDownloaded(item.item.guid)
        }

        /**
         * The error dialog and the failure result both go out, so the page can reset its download
         * state while the user sees the cause.
         */
        private fun onLookDownloadError(hh: LivePreviewWebViewFragment, item: DownloadPreviewItem, e: Throwable) {
            Log.errorThrowable(TAG, "download error", e)
            hh.showErrorDialog(e)
            IAPWebStoreHelper.sendPreviewDownloadResult(item, false)
        }

        /**
         * A palette counts as downloaded when PanelDataCenter lists at least one name for its
         * guid, which is the same test applyPatternToCamera uses before applying.
         */
        private fun isPaletteDownloaded(guid: String): Boolean {
            return !CollectionUtils.isEmpty(PanelDataCenter.getNamesForItem(guid))
        }

        /**
         * Avoids a network call when the palette is present. ignoreElement drops the download's
         * result, so only completion or failure reaches the caller.
         */
        private fun downloadIfNeeded(guid: String, isDownloaded: Boolean): io.reactivex.CompletableSource {
            return if (!isDownloaded) {
                LipArtHelper.downloadItemByGuid(guid, null).ignoreElement()
            } else {
                io.reactivex.Completable.complete()
            }
        }

        /**
         * Forces backAction to "back" so the page's action_back event navigates back. The camera
         * index comes from the fetched info itself, not from the fragment's selectedIndex field.
         */
        private fun onLipArtInfoLoaded(hh: LivePreviewWebViewFragment, info: PayloadPreviewInfo) {
            info.backAction = "back"
            hh.previewInfo = info
            if (hh.isWebFunctionReady) {
                hh.updatePreviewInfo(hh.previewInfo)
            }
            hh.applyEffectAtIndex(hh.previewInfo.selectedIndex)
        }

        private fun logQueryError(e: Throwable) {
            Log.error(TAG, "queryPremiumMakeupItem error")
        }

        /**
         * Waits on the camera future on the main thread. On success it also applies the item id
         * through applyItem. A download result is sent to the page only when the call came from
         * the page, that is, when c is not null.
         */
        private fun onLipArtFuture(
            a: LivePreviewWebViewFragment, b: String, c: DownloadPreviewItem?, future: ListenableFuture<EffectFeature>,
            e: Throwable?
        ) {
            ChainedFuture.wrap(future).addCallbackOn(object : FutureCallback<EffectFeature> {
                override fun onSuccess(j: EffectFeature?) {
                    a.livePreviewCameraCtrl.applyItem(b)
                    if (c != null) {
                        IAPWebStoreHelper.sendPreviewDownloadResult(c, true)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (c != null) {
                        IAPWebStoreHelper.sendPreviewDownloadResult(c, false)
                    }
                }
            }, CallingThread.MAIN)
        }

        /**
         * Rebuilds previewInfo from the collection's sub items. Each sub item becomes a "Look"
         * entry: its thumbnail comes from the metadata map keyed by guid (null when the map has no
         * entry), and its download state comes from PanelDataCenter.itemExists. selectedIndex
         * becomes the position of previewItemGuid among the sub items; if the guid is absent, the
         * previous value is kept (initially 0). For example, sub items [A, B, C] with
         * previewItemGuid B give selectedIndex 1.
         */
        private fun buildCollectionInfo(
            hh: LivePreviewWebViewFragment,
            itemMetaData: ItemMetaData,
            map: Map<*, *>
        ): io.reactivex.Single<Boolean> {
            hh.previewInfo = PayloadPreviewInfo()
            hh.previewInfo.guid = itemMetaData.payload.collectionGUID
            hh.previewInfo.type = "MakeupCollection"
            val itemList = ArrayList<PreviewInfoItem>()
            for (item in itemMetaData.payload.subItems) {
                val previewItem = PreviewInfoItem()
                previewItem.guid = item.guid
                previewItem.type = "Look"
                // The map comes from InplaceHelper.fetchMetadataMap for this payload, and the cast
                // yields null when the guid has no entry.
                val metaData = map[item.guid] as MakeupItemMetadata?
                previewItem.thumbnail = metaData?.thumbnailUrl
                previewItem.download =
                    if (PanelDataCenter.itemExists(item.guid)) "downloaded" else "not"
                itemList.add(previewItem)
                if (item.guid == hh.previewItemGuid) {
                    // indexOf returns the first equal sub item, so a duplicated entry resolves to
                    // its first position.
                    hh.selectedIndex = itemMetaData.payload.subItems.indexOf(item)
                }
            }
            hh.previewInfo.itemList = itemList
            hh.previewInfo.itemSize = itemList.size
            hh.previewInfo.contentTitle = itemMetaData.payload.title
            hh.previewInfo.selectedIndex = hh.selectedIndex
            hh.previewInfo.backAction = "back"
            // Returns TRUE only so that this step fits the flatMap in setupMakeupCollection; the
            // value itself carries no information.
            return io.reactivex.Single.just(java.lang.Boolean.TRUE)
        }

        /**
         * updateSourceType both stores the source and pushes the whole info to the page, because
         * buildCollectionInfo has already set a type. It does not check isWebFunctionReady.
         */
        private fun onCollectionReady(hh: LivePreviewWebViewFragment, b: Boolean?) {
            hh.updateSourceType(hh.utmSource2)
            hh.applyEffectAtIndex(hh.selectedIndex)
        }

        /**
         * Packs the downloaded collection into a bundle with the same keys as the fragment
         * arguments and runs applyFromBundle, so a deep-linked collection takes the normal
         * argument path. applyFromBundle parses the metadata string back with Model.parseFromJSON.
         */
        private fun onCollectionDownloaded(
            lookGuid: String?,
            itemMetaData: ItemMetaData,
            hh: LivePreviewWebViewFragment,
            result: Any?
        ) {
            val bundle = Bundle()
            bundle.putString("LIVE_PREVIEW_ITEM_GUID", lookGuid)
            bundle.putString("LIVE_PREVIEW_ITEM_METADATA", itemMetaData.toString())
            // If arguments exist but lack LIVE_PREVIEW_TYPE, getString stores null, and
            // applyFromBundle then matches no preview type.
            if (hh.arguments != null) {
                bundle.putString("LIVE_PREVIEW_TYPE", hh.arguments?.getString("LIVE_PREVIEW_TYPE"))
            } else {
                bundle.putString("LIVE_PREVIEW_TYPE", "MakeupCollection")
            }
            hh.applyFromBundle(bundle)
        }

        /**
         * Turns a downloaded look into a one-entry "Look" preview and hides the collection title.
         * The look is applied with no page item, so no download result is sent back.
         */
        private fun onDeeplinkDownloaded(hh: LivePreviewWebViewFragment, lookGuid: String) {
            hh.setPreviewGuid(lookGuid)
            hh.updateSourceType(hh.utmSource2)
            hh.collectionTextView?.visibility = View.INVISIBLE
            // Applies previewItemGuid only through lookGuid here; applyEffectAtIndex is not used
            // on this path.
            hh.applyLook(lookGuid, null)
        }

        private fun logDownloadProgress(progress: TypedPair.ProgressPair) {
            Log.debug(TAG, "progress:" + progress.progress)
        }

        /**
         * Unlike the look and lip art download handlers, this one also applies the item to the
         * camera as soon as the download succeeds.
         */
        private fun onPeltaRelDownloaded(
            hh: LivePreviewWebViewFragment,
            item: DownloadPreviewItem,
            a: Any?
        ) {
            Log.debug(TAG, "download success")
            // The camera is given the item before the page hears the result, so the page's success
            // state follows an applied preview.
            hh.applyItemToCamera(item.item.guid)
            IAPWebStoreHelper.sendPreviewDownloadResult(item, true)
            hh.markItemDownloaded(item.item.guid)
        }

        private fun onPeltaRelDownloadError(hh: LivePreviewWebViewFragment, item: DownloadPreviewItem, e: Throwable) {
            Log.errorThrowable(TAG, "download error", e)
            hh.showErrorDialog(e)
            IAPWebStoreHelper.sendPreviewDownloadResult(item, false)
        }

        /**
         * Checks the response's main item only; the entries of its itemList are checked one by one
         * in buildFreeTryInfo.
         */
        private fun isFreeTryDownloaded(freeTryResponse: FreeTryResponse): Boolean {
            return !CollectionUtils.isEmpty(PanelDataCenter.getNamesForItem(freeTryResponse.item.guid))
        }

        /**
         * Downloads only the response's main item. Entries in itemList that are missing are shown
         * as "not" but are not fetched here.
         */
        private fun downloadFreeTryItem(freeTryResponse: FreeTryResponse, isDownloaded: Boolean): io.reactivex.CompletableSource {
            return if (!isDownloaded) {
                LipArtHelper.downloadItemByGuid(freeTryResponse.item.guid, null).ignoreElement()
            } else {
                io.reactivex.Completable.complete()
            }
        }

        /**
         * Maps each free-try entry to a preview item that keeps its guid, type and thumbnail, with
         * a download state of "downloaded" when palette names exist and "not" otherwise. It then
         * replaces previewInfo with a fresh info whose type is that of the first entry, with
         * selection 0 and backAction "back". The caller wraps this in Completable.fromCallable,
         * which only waits for the call to return; the returned Completable is never subscribed.
         */
        private fun buildFreeTryInfo(freeTryResponse: FreeTryResponse, hh: LivePreviewWebViewFragment): Any {
            val previewList = ArrayList<PreviewInfoItem>()
            for (item in freeTryResponse.itemList) {
                val pal = PanelDataCenter.getNamesForItem(item.guid)
                val bundle = PreviewInfoItem()
                bundle.guid = item.guid
                bundle.type = item.type
                bundle.thumbnail = item.thumbnail
                bundle.download = if (CollectionUtils.isEmpty(pal)) "not" else "downloaded"
                previewList.add(bundle)
            }
            if (CollectionUtils.isEmpty(previewList)) {
                io.reactivex.Completable.complete()
            }
            hh.previewInfo = PayloadPreviewInfo()
            // applyFromBundle reaches this path only with a non-empty itemList, so index 0 exists.
            hh.previewInfo.type = previewList[0].type
            hh.previewInfo.itemList = previewList
            hh.previewInfo.itemSize = previewList.size
            hh.previewInfo.selectedIndex = 0
            hh.previewInfo.backAction = "back"
            return io.reactivex.Completable.complete()
        }

        /**
         * Follows the same rule as the other loaders: the page is updated now only if
         * web_function_ready has arrived, and the camera apply always happens.
         */
        private fun onFreeTryInfoReady(hh: LivePreviewWebViewFragment) {
            if (hh.isWebFunctionReady) {
                hh.updatePreviewInfo(hh.previewInfo)
            }
            hh.applyEffectAtIndex(hh.previewInfo.selectedIndex)
            Log.debug(TAG, "prepare preview info success")
        }

        private fun logFreeTryError(e: Throwable) {
            Log.errorThrowable(
                TAG,
                "prepare preview info error", e
            )
        }

        /**
         * Same as onLookDownloaded: the entry is marked downloaded and the page is told, but the
         * camera is left unchanged.
         */
        private fun onLipArtDownloaded(item: DownloadPreviewItem, hh: LivePreviewWebViewFragment, a: Any?) {
            Log.debug(TAG, "download success")
            IAPWebStoreHelper.sendPreviewDownloadResult(item, true)
            hh.markItemDownloaded(item.item.guid)
        }

        private fun onLipArtDownloadError(hh: LivePreviewWebViewFragment, item: DownloadPreviewItem, e: Throwable) {
            Log.errorThrowable(TAG, "download error", e)
            hh.showErrorDialog(e)
            IAPWebStoreHelper.sendPreviewDownloadResult(item, false)
        }

        /**
         * Turns the loaded sticker template into a camera apply. A null template fails the future.
         * A non-empty template is applied now and again 1000 ms later through
         * PfCommons.postDelayed, while FunStickerTemplate.EMPTY is applied only once. The returned
         * future belongs to the immediate apply, not to the delayed one.
         */
        private fun loadStickerTemplate(
            hh: LivePreviewWebViewFragment,
            template: FunStickerTemplate?
        ): ListenableFuture<FunStickerTemplate> {
            if (template == null) {
                return Futures.immediateFailedFuture(
                    RuntimeException("FunStickerTemplate is null")
                )
            }
            if (FunStickerTemplate.EMPTY != template) {
                PfCommons.postDelayed({ applyTemplateToCamera(hh, template) }, 1000L)
            }
            return hh.livePreviewCameraCtrl.applyFunSticker(template)
        }

        private fun applyTemplateToCamera(hh: LivePreviewWebViewFragment, template: FunStickerTemplate) {
            hh.livePreviewCameraCtrl.applyFunSticker(template)
        }
    }

    /**
     * Assigned in onActivityCreated. Busy indicators are taken from it, so none can be shown
     * before that call.
     */
    private lateinit var baseSupport: BaseFragmentActivity.Support

    /**
     * Created in onCreate and released in onDestroy; passed to IAPWebStoreHelper.parseDeepLink for
     * ymk-scheme links.
     */
    private lateinit var iapUtils: IAPUtils

    /**
     * Holds the last non-empty contentTitle that updatePreviewInfo placed in collectionTextView.
     */
    private var collectionTitle: String? = ""
    /**
     * Looked up in onActivityCreated; null when the layout lacks the view or inflation failed, so
     * every use is null-safe.
     */
    private var collectionTextView: TextView? = null

    /**
     * Collection metadata parsed from arguments. setupMakeupCollection reads it, and
     * downloadLookFromCollection uses it as the fallback payload.
     */
    private var itemMetaData: ItemMetaData? = null
    /**
     * Mirrors previewInfo.itemSize as of the last updatePreviewInfo, or 1 after setPreviewGuid.
     */
    private var itemSize = 0

    /**
     * Index chosen while loading a collection or effects pack and applied by those loaders. The
     * page's current choice lives in previewInfo.selectedIndex, which selectItemByGuid updates.
     */
    private var selectedIndex = 0

    /**
     * Sub items of the argument collection. applyEffectAtIndex falls back to them when previewType
     * names none of its explicit types.
     */
    private var subItems: List<SubItemInfo> = ArrayList()
    /**
     * Type from the arguments. applyFromBundle compares it exactly, while applyEffectAtIndex
     * ignores case.
     */
    private var previewType: String? = ""

    /**
     * Look guid from the arguments. A "Look" preview applies this guid whatever index is asked
     * for.
     */
    private var previewItemGuid: String? = ""

    private var isLoaded = false
    /**
     * Collection download started by applyDeeplinkCollection; cleared in doFinally and cancelled
     * in onDestroy if it is still running.
     */
    private var currentTask: DownloadTask? = null
    /**
     * Template downloader built by applyDownloadDeeplink; cleared when its chain ends or in
     * onDestroy.
     */
    private var currentDownloadTask: DownloadMakeupHelper.TemplateDownloader? = null
    /**
     * Holds every subscription started here and is disposed once in onDestroy. A disposed
     * CompositeDisposable disposes anything added afterwards, so work started after destruction
     * stops at once.
     */
    private var disposables3 = io.reactivex.disposables.CompositeDisposable()

    /**
     * Created in onCreate before handleDeeplinkArgs, because loadUrlWithUtm resets it whenever a
     * WebView exists.
     */
    private lateinit var freeTrialPurchaseHelper: PurchaseHelper
    /**
     * Completed in onResume. Deep link downloads are chained behind it, so their busy indicator
     * and network work start only once the fragment has resumed. A completed CompletableSubject
     * completes any later subscriber at once.
     */
    private val readySubject: CompletableSubject = CompletableSubject.create()

    /**
     * Value of the UTM_SOURCE argument. It is appended to the page URL, sent as the preview's
     * sourceType, and mapped to the subscription panel page name.
     */
    private var utmSource2: String = ""

    /**
     * Data the page shows for the current preview. Builders replace it whole rather than editing
     * it, and onResume resets it to an empty info after refreshing the camera.
     */
    @JvmField
    var previewInfo: PayloadPreviewInfo = PayloadPreviewInfo()

    /**
     * lateinit, so any read before setLivePreviewCameraCtrl throws; isLivePreviewReady reads it
     * only after the subscription check passes.
     */
    lateinit var livePreviewCameraCtrl: CameraCtrl
        private set

    /**
     * resetPreviewState takes the runnable with getAndSet(null), so each stored runnable goes to
     * at most one reset.
     */
    @JvmField
    protected var pendingRunnable: AtomicReference<Runnable?> = AtomicReference(null)

    /**
     * Set true by the page's web_function_ready event and never cleared. Before that, loaders skip
     * pushing info, and updateSourceType sends it later.
     */
    private var webFunctionReady = false
    /** Set when a new store URL is loaded: its page then starts a fresh back history. */
    private var shouldClearHistory = false

    /**
     * Installed by attachWebViewClient; it handles history clearing, JS readiness and URL routing
     * for the store page.
     */
    private val webViewClient5: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // about:blank finishes do not count, so neither history clearing nor bridge readiness
            // fires for a blank page.
            if ("about:blank" != url) {
                if (shouldClearHistory && webView != null) {
                    shouldClearHistory = false
                    // History is cleared after the new page has finished loading, so back
                    // navigation cannot return to the previous store page. The flag is consumed
                    // once per loadUrlWithUtm call.
                    webView.clearHistory()
                }
                // Any finished non-blank page marks the JS bridge ready, the same as the page's
                // own web_ready event does.
                if (jsHandler != null && !TextUtils.isEmpty(url)) {
                    jsHandler.markReady()
                }
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            Log.debug(TAG, "WebView onReceivedError: $errorCode, description: $description")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // When shouldOverrideUrl returns false, the default WebViewClient decision applies.
            return if (shouldOverrideUrl(view, url)) true else super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * Sets the panel height to a base height in dp, scaled by the screen width relative to 360 dp:
     * base × density × (screenDp / 360). For example, a phone (base 190) at density 3 with a 1080
     * px width has screenDp 360, giving 190 × 3 × 1 = 570 px. A wider screen scales the height up
     * proportionally.
     */
    override fun configureRefreshLayout(refreshLayout: BiDirectionSwipeRefreshLayout) {
        val layoutParams = refreshLayout.layoutParams
        val currentDensity = ResUtils.getDensity()
        val widthScreen = ResUtils.getScreenWidth()
        // Phones use 190 dp as the base and tablets use 121 dp.
        val originalPanelHeight = if (!DeviceUtils.isTablet()) 190 else 121
        val screenDp = widthScreen / currentDensity
        layoutParams.height = (originalPanelHeight * currentDensity * (screenDp / 360)).toInt()
        Log.debug(TAG, "Device is" +
                screenDp + "dp. " + "try before buy webview panel height: "
                + layoutParams.height + "px, "
                + layoutParams.height / currentDensity + "dp")
        refreshLayout.layoutParams = layoutParams
    }

    /**
     * True only when a purchase state is recorded and previewInfo has a type, so the empty info
     * that onResume leaves behind makes it false.
     */
    val isSubscriptionActive: Boolean
        get() = IAPInfo.getInstance().checkPurchaseState() && !TextUtils.isEmpty(
            previewInfo.type
        )

    /**
     * Open so that subclasses can add conditions. Because && short-circuits, the lateinit camera
     * control is read only when the subscription check passes.
     */
    open val isLivePreviewReady: Boolean
        get() = isSubscriptionActive && livePreviewCameraCtrl.isLivePreviewReady

    val isWebFunctionReady: Boolean
        get() = webFunctionReady

    /**
     * Needs a WebView; before the view exists this returns false, and handleBack falls through to
     * the activity.
     */
    fun canWebGoBack(): Boolean {
        return webView != null && webView.canGoBack()
    }

    /**
     * Replaces the preview with a single "Look" entry for the guid with backAction "back".
     * itemSize is set to 1 directly, not taken from a list.
     */
    fun setPreviewGuid(itemGuid: String?) {
        previewInfo = PayloadPreviewInfo()
        previewInfo.guid = itemGuid
        previewInfo.type = "Look"
        previewInfo.backAction = "back"
        itemSize = 1
        isLoaded = true
    }

    /**
     * Web history takes priority; the activity's back press runs only when the page cannot go back
     * and the activity is still alive.
     */
    fun handleBack() {
        if (canWebGoBack()) {
            webView.goBack()
        } else if (HangupListeners.activityAlive(activity).isAlive) {
            Objects.requireNonNull(
                activity
            )!!.onBackPressed()
        }
    }

    /**
     * Adds utm_source to pendingUrl when a source is known and loads the result. In onCreate, deep
     * link handling calls this before utmSource2 is read from the arguments, so only the later
     * call in onCreate carries utm_source. Without a WebView only pendingUrl changes; history
     * clearing, URL tracking and the purchase helper reset need a view.
     */
    fun loadUrlWithUtm() {
        val builder = ApiRequest(pendingUrl)
        if (!TextUtils.isEmpty(utmSource2)) {
            builder.appendParameter("utm_source", utmSource2)
        }
        pendingUrl = builder.build()
        val view = webView
        if (view != null) {
            // Set before loadUrl so that onPageFinished for this load clears the history that came
            // before it.
            shouldClearHistory = true
            view.loadUrl(pendingUrl)
            UriUtils.trackUrl(pendingUrl)
            freeTrialPurchaseHelper.reset()
        }
    }

    fun getPreviewInfo(): PayloadPreviewInfo {
        return previewInfo
    }

    fun getPendingRunnable(): AtomicReference<Runnable?> {
        return pendingRunnable
    }

    fun getDisposables(): io.reactivex.disposables.CompositeDisposable {
        return disposables3
    }

    fun setLivePreviewCameraCtrl(livePreviewCameraCtrl: CameraCtrl) {
        this.livePreviewCameraCtrl = livePreviewCameraCtrl
    }

    fun setPendingRunnable(runnable: Runnable?) {
        pendingRunnable.set(runnable)
    }

    open fun reapplyPreviewPlaceholder() {
    }

    /**
     * Applies one preview entry to the camera, chosen by previewType (case ignored). "Look" always
     * applies previewItemGuid. "LipArt" applies itemList[index] when index < itemSize.
     * "EffectsPack" applies the pack guid with itemList[index]. Any other type uses subItems. For
     * example, previewType "MakeupCollection" with subItems [Look A, other B] and index 1 calls
     * applyUnsupportedItem with B's sku guids.
     */
    fun applyEffectAtIndex(index: Int) {
        Log.debug(TAG, "applyEffect index: $index")
        // The early return checks previewInfo.itemList even for the subItems branch, so a
        // collection applies nothing until buildCollectionInfo has filled the list.
        if (index < 0
            || CollectionUtils.isEmpty(
                previewInfo.itemList
            )
        ) {
            return
        }
        if ("Look".equals(
                previewType,
                ignoreCase = true
            )
        ) {
            applyLook(previewItemGuid, null)
        } else if ("LipArt".equals(
                previewType,
                ignoreCase = true
            ) && index < previewInfo.itemSize
        ) {
            // The lip art entry is tried with no page item, so no download result is reported for
            // this apply.
            val info = previewInfo.itemList[index]
            applyLipArtItem(
                info.guid,
                "LipArt", null
            )
        } else if ("EffectsPack".equals(
                previewType,
                ignoreCase = true
            )
        ) {
            // Passing previewInfo.guid lets queryPackAndItem skip the lookup of the pack through
            // the item.
            applyEffectPackItem(
                previewInfo.guid,
                previewInfo.itemList[index].guid
            )
        } else if (!CollectionUtils.isEmpty(subItems) && index >= 0 && index < subItems.size) {
            // Reached for "MakeupCollection" and any other type not named above, provided index
            // lies within subItems.
            val subItem = subItems[index]
            if ("Look".equals(
                    subItem.type,
                    ignoreCase = true
                )
            ) {
                applyLook(
                    subItem.guid,
                    null
                )
            } else {
                // Sub items that are not looks are routed by their sku guid and sku item guid.
                applyUnsupportedItem(
                    subItem.skuGUID,
                    subItem.skuItemGUID
                )
            }
        }
    }

    /**
     * Every busy indicator here comes from this call or from baseSupport directly, so baseSupport
     * must already be assigned.
     */
    fun acquireBusyIndicator(): BusyIndicator {
        return baseSupport.showBusyIndicator(0L, 0, 0L)
    }

    /**
     * Reads the guid, type, collection metadata and free-try JSON from the bundle and starts the
     * matching preview; a null bundle changes nothing. For "LipArt", a free-try response with
     * items builds the list preview, otherwise the single pattern is loaded by guid. The types are
     * compared exactly, unlike in applyEffectAtIndex.
     */
    fun applyFromBundle(bundle: Bundle?) {
        if (bundle != null) {
            previewItemGuid = bundle.getString("LIVE_PREVIEW_ITEM_GUID")
            val metaData =
                bundle.getString("LIVE_PREVIEW_ITEM_METADATA")
            previewType =
                bundle.getString("LIVE_PREVIEW_TYPE")
            itemMetaData = Model.parseFromJSON(
                ItemMetaData::class.java,
                metaData
            )
            val freeTryResponse =
                Model.parseFromJSON(
                    FreeTryResponse::class.java,
                    bundle.getString("LIVE_PREVIEW_FREE_TRY_ITEM")
                )
            // setupMakeupCollection reads the itemMetaData parsed just above, so parsing must come
            // first.
            if (TextUtils.equals(
                    previewType,
                    "MakeupCollection"
                )
            ) {
                setupMakeupCollection()
            } else if (TextUtils.equals(
                    previewType,
                    "LipArt"
                )
            ) {
                // An empty free-try list means a single pattern, loaded by previewItemGuid.
                if (CollectionUtils.isEmpty(
                        freeTryResponse.itemList
                    )
                ) {
                    applyLipArtFromId(previewItemGuid)
                } else {
                    setupFreeTryPreview(freeTryResponse)
                }
            } else if (TextUtils.equals(
                    previewType,
                    "EffectsPack"
                )
            ) {
                setupEffectPackFromArgs()
            }
            // Set once the arguments have been read, whether or not any type matched.
            isLoaded = true
        }
    }

    /**
     * Chooses how to apply a pack item by its template format. Format 1 is applied directly
     * through EffectsPanel. Format 2 builds an Rx task whose errors are only logged. Any other
     * format is not applied.
     */
    fun applyPanelTemplate(
        info: EffectPackInfo,
        itemInfo: EffectPackItemInfo
    ) {
        val format = itemInfo.templateFormat
        if (format == 1) {
            val req =
                EffectsPanel.PackSelection(
                    info,
                    itemInfo,
                    100
                )
            EffectsPanel.applyEffect(req, livePreviewCameraCtrl, false)
        } else if (format == 2) {
            disposables3.add(
                EffectsPanel.buildPackTask(
                    info, itemInfo, livePreviewCameraCtrl, false,
                    100
                )
                    .subscribe(
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        RxErrors.LOG
                    )
            )
        }
    }

    /**
     * Shows a busy indicator on the main thread, queries the pack and item on the database
     * scheduler, applies them on io, and closes the indicator on the main thread. busySession is
     * captured by the lambdas: written in fromAction and read in the final callbacks, both on the
     * main thread.
     */
    private fun applyEffectPackItem(packGuid: String?, itemGuid: String) {
        var busySession: BusyIndicator? = null
        disposables3.add(
            io.reactivex.Completable.fromAction { busySession = acquireBusyIndicator() }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(YmkDatabase.queryScheduler)
                .andThen(queryPackAndItem(
                        packGuid,
                        itemGuid
                    ))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map { pair: Pair<EffectPackInfo, EffectPackItemInfo> ->
                    applyPairToCamera(this, pair)
                }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { onApplyEffectSuccess(busySession) },
                    { e: Throwable ->
                        onApplyEffectError(
                            busySession,
                            e
                        )
                    })
        )
    }

    /**
     * With no pack guid, the pack is found from the item's first item info. The chosen pair is
     * that pack with its item whose guid matches ignoring case, or the pack's first item if none
     * matches; for example, items [X, Y] with itemGuid "y" give Y. The work runs only when
     * subscribed, on whatever scheduler the caller picks. An empty lookup makes the index 0 access
     * throw, and the Single fails.
     */
    @WorkerThread
    fun queryPackAndItem(s: String?, itemGuid: String): io.reactivex.Single<Pair<EffectPackInfo, EffectPackItemInfo>> {
        return io.reactivex.Single.fromCallable {
            val database = Objects.requireNonNull(YmkDatabase.getReadableDatabase())
            val packGuid = if (StringUtils2.isEmpty(s)) {
                val currentItemInfos = EffectPackItemInfoDao.INSTANCE.getByItemGuids(database, ImmutableList.of(itemGuid))
                currentItemInfos[0].packGuid
            } else {
                s.toString()
            }
            // Pack and items are both fetched by the same packGuid, so packs[0] and the chosen
            // item belong together.
            val packs = EffectPackInfoDao.INSTANCE.getByPackGuids(database, ImmutableList.of(packGuid))
            val items = EffectPackItemInfoDao.INSTANCE.getByPackGuids(database, ImmutableList.of(packGuid))
            var result = Pair(packs[0], items[0])
            // Stops at the first case-insensitive match, so duplicate guids resolve to the
            // earliest item.
            for (i in items) {
                if (i.guid.equals(itemGuid, ignoreCase = true)) {
                    result = Pair(packs[0], i)
                    break
                }
            }
            result
        }
    }

    /**
     * Does nothing while previewInfo has no type, so the source cannot reach the page before a
     * preview exists; otherwise it also pushes the full info to the page.
     */
    fun updateSourceType(sourceType: String?) {
        if (StringUtils2.isEmpty(previewInfo.type)) {
            return
        }
        previewInfo.sourceType = sourceType
        updatePreviewInfo(previewInfo)
    }

    /**
     * Picks the analytics source id for the current preview: the collection or pack guid, the
     * first lip art entry's guid, the key of the animation currently being applied, or null for
     * any other type.
     */
    fun logPreviewEvent() {
        if (TextUtils.equals(
                previewInfo.type,
                "MakeupCollection"
            )
            || TextUtils.equals(
                previewInfo.type,
                "EffectsPack"
            )
        ) {
            EventHelper.setSourceId(previewInfo.guid)
        } else if (TextUtils.equals(
                previewInfo.type,
                "LipArt"
            )
            && previewInfo.itemSize > 0
            && previewInfo.itemList[0] != null
        ) {
            // Only the first entry is reported, even when the free-try list has several entries.
            EventHelper.setSourceId(previewInfo.itemList[0].guid)
        } else if (TextUtils.equals(
                previewInfo.type,
                "Animation_Effect"
            )
            || TextUtils.equals(
                previewInfo.type,
                "Animation_Sticker"
            )
        ) {
            EventHelper.setSourceId(
                AnimatedHelper.getCurrentApplyingKey()
            )
        } else {
            EventHelper.setSourceId(null)
        }
    }

    /**
     * Guid of the entry at previewInfo.selectedIndex, or null when there are no items or the index
     * is at or past itemSize.
     */
    val currentItemGuid: String?
        get() {
            if (previewInfo.itemSize > 0
                && previewInfo.selectedIndex < previewInfo.itemSize
            ) {
                return previewInfo.itemList[previewInfo.selectedIndex].guid
            }
            return null
        }

    /**
     * Re-applies through applyItemToCamera rather than through the type dispatch in
     * applyEffectAtIndex; nothing happens when no entry is selected.
     */
    open fun reapplyPreview() {
        val currentItemGuid = currentItemGuid
        currentItemGuid?.let { applyItemToCamera(it) }
    }

    /**
     * Resets with no runnable and no type, unlike resetPreviewState, which passes both.
     */
    open fun resetCameraPreview() {
        livePreviewCameraCtrl.resetPreview(null, null)
    }

    /**
     * Reads the TRY_EFFECT_PACK deep link from the arguments and fetches preview info for its pack
     * and item. The fetch runs only when packGuid is present and not in
     * EffectPackOrderUnit.supportedOrder; otherwise nothing is loaded. Parse errors and fetch
     * errors are only logged.
     */
    fun setupEffectPackFromArgs() {
        val intentOrNull = arguments
        val deepLinkUri = intentOrNull?.getString("TRY_EFFECT_PACK")
        if (TextUtils.isEmpty(deepLinkUri)) {
            return
        }
        try {
            val uri = Uri.parse(deepLinkUri)
            val packGuid = uri.getQueryParameter("packGuid")
            val itemGuid = uri.getQueryParameter("itemGuid")
            // Packs in supportedOrder are not fetched on this path.
            if (!TextUtils.isEmpty(packGuid)
                && !EffectPackOrderUnit.supportedOrder.contains(packGuid!!)
            ) {
                disposables3.add(
                    EffectPackHelper.fetchPayloadPreviewInfo(
                        packGuid,
                        itemGuid
                    )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                            { previewInfo: PayloadPreviewInfo ->
                                onPreviewInfoLoaded(
                                    this,
                                    previewInfo
                                )
                            },
                            {
                                logDownloadQueryError(
                                    it
                                )
                            })
                )
            }
        } catch (t: Throwable) {
            Log.errorThrowable(
                TAG,
                "setupPreviewInfoForEffectPack Error",
                t
            )
        }
    }

    /**
     * Decides whether the WebView must not load a URL itself. A URL that Uri.parse rejects with
     * NullPointerException is blocked. A first path segment equal to host_iap_page records a
     * request code on the activity's intent. The ymk scheme is handled here. Every scheme other
     * than http and https returns true, so an https page returns false and loads normally, while
     * an unknown scheme is blocked without being handled.
     */
    private fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
        val uri: Uri
        uri = try {
            Uri.parse(url)
        } catch (e: NullPointerException) {
            return true
        }
        val scheme = uri.scheme
        val host = uri.host
        val pathSegments = uri.pathSegments
        if (!CollectionUtils.isEmpty(
                pathSegments
            )
            && getString(R.string.host_iap_page)
            == pathSegments[0]
        ) {
            // Only marks the activity's intent; loading continues, and the return value below
            // still decides whether the page loads.
            activity?.intent?.putExtra(
                "LIVE_PREVIEW_REQUEST_CODE_KEY",
                1205
            )
        }
        if (!TextUtils.isEmpty(scheme) && "ymk" == scheme) {
            if (host != null) {
                // A ymk link with a host is parsed as a store deep link, with the IAP utilities
                // and purchase helper passed along.
                IAPWebStoreHelper.parseDeepLink(
                    requireActivity(), host, uri, iapUtils, freeTrialPurchaseHelper
                )
            } else {
                try {
                    // A ymk link without a host is passed to the system; if no activity accepts
                    // it, false lets the WebView try to load it instead.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    Log.error(TAG, "Not support deeplink : $uri")
                    return false
                }
            }
        }
        // Blocks an empty scheme as well as any non-web scheme, including ymk links already
        // handled above.
        return (TextUtils.isEmpty(scheme)
                || !(scheme!!.equals("http", ignoreCase = true)
                || scheme.equals("https", ignoreCase = true)))
    }

    /**
     * Bridge object the page calls into; both entry points can be reached directly or through
     * action.
     */
    class JsInterface(val fragment: LivePreviewWebViewFragment) :
        WebViewFragment.WebJsInterface {
        override fun getName(): String = "ymk"

        /** The page's generic call: the action names the preview call to make with data. */
        @JavascriptInterface
        override fun action(action: String, data: String) {
            // Action names other than the two listed are ignored.
            when (action) {
                "downloadPreviewItem" -> downloadPreviewItem(data)
                "tryPreviewItem" -> tryPreviewItem(data)
            }
        }

        /**
         * Called on the WebView's JavaScript bridge thread, not the main thread. Chooses the
         * download path by the item's exact type; unknown types do nothing and send no result to
         * the page.
         */
        @JavascriptInterface
        fun downloadPreviewItem(json: String) {
            Log.debug(TAG, "downloadPreviewItem")
            val item =
                Model.parseFromJSON(
                    DownloadPreviewItem::class.java,
                    json
                )
            if (item.item.type == "Look") {
                fragment.downloadLookFromCollection(
                    item
                )
            } else if (item.item.type == "LipArt") {
                fragment.downloadLipArt(
                    item
                )
            } else if (item.item.type == "PeltaRelXColor") {
                fragment.downloadPeltaRel(
                    item
                )
            }
        }

        /**
         * Applies the chosen item to the camera by type, then moves previewInfo's selection to its
         * guid, even for types with no apply branch.
         */
        @JavascriptInterface
        fun tryPreviewItem(json: String) {
            Log.debug(TAG, "tryPreviewItem")
            val downloadPreviewItem =
                Model.parseFromJSON(
                    DownloadPreviewItem::class.java,
                    json
                )
            when (downloadPreviewItem.item.type) {
                "Look" -> fragment.applyLook(
                    downloadPreviewItem.item.guid,
                    downloadPreviewItem
                )
                "LipArt" -> fragment.applyLipArtItem(
                    downloadPreviewItem.item.guid,
                    downloadPreviewItem.item.type,
                    downloadPreviewItem
                )
                "EffectsPack" -> {
                    // In live mode the pack is found through the item, since the pack guid passed
                    // is empty; the direct applyItemToCamera below runs in every mode.
                    if (isLiveModeOn) {
                        fragment.applyEffectPackItem(
                            "",
                            downloadPreviewItem.item.guid
                        )
                    }
                    fragment.applyItemToCamera(
                        downloadPreviewItem.item.guid
                    )
                }
                "PeltaRelXColor", "PeltaRel2Color_Ball", "PeltaRelOmbre" -> fragment.applyItemToCamera(
                    downloadPreviewItem.item.guid
                )
            }
            // Runs after the apply has started, so selection follows the page's choice even if the
            // apply later fails.
            fragment.selectItemByGuid(
                downloadPreviewItem.item.guid
            )
        }
    }

    /**
     * Handles page lifecycle and preview events itself and returns without forwarding. Any other
     * event, or a null deepLinkType, forwards jsonResponse to the page. web_function_ready opens
     * the page for info updates and, when a source is known, logs the subscription panel page.
     */
    override fun onWebStoreEvent(storeType: String?, deepLinkType: String?, jsonResponse: Model?) {
        Log.debug(TAG, "onActionComplete deepLinkType: $deepLinkType, jsonResponse: $jsonResponse")
        if (deepLinkType != null) {
            when (deepLinkType) {
                "web_ready" -> {
                    if (jsHandler != null) {
                        jsHandler.markReady()
                    }
                    return
                }
                "web_function_ready" -> {
                    webFunctionReady = true
                    if (!StringUtils2.isEmpty(utmSource2)) {
                        // The page name defaults to store_live_preview.
                        // bcpost_premiumtag_live_preview maps to "bcpost", and the other two
                        // listed sources keep their own names.
                        var fromPage = "store_live_preview"
                        if (utmSource2 == "bcpost_premiumtag_live_preview") {
                            fromPage = "bcpost"
                        } else if (utmSource2 == "cloudalbum_live_preview") {
                            fromPage = "cloudalbum_live_preview"
                        } else if (utmSource2 == "store_live_preview_lipart") {
                            fromPage = "store_live_preview_lipart"
                        }
                        SubscriptionPanelEvent.Builder()
                            .withPage(fromPage).send()
                    }
                    // Pushes the stored previewInfo now that the page can take it; loaders that
                    // ran earlier skipped this step.
                    updateSourceType(utmSource2)
                    return
                }
                "preview_info" -> {
                    // The page asked for the current info, so it is sent as a plain model rather
                    // than wrapped as in updatePreviewInfo.
                    sendToWeb(previewInfo)
                    return
                }
                "preview_click_trial" -> {
                    // Acts only when backAction is "hide"; the builders in this class all set
                    // "back".
                    if (previewInfo.backAction == "hide") {
                        resetCameraPreview()
                    }
                    return
                }
                "layout" -> {
                    return
                }
                "action_back" -> {
                    // Navigates only for previews whose backAction is "back".
                    if (previewInfo.backAction == "back") {
                        handleBack()
                    }
                    return
                }
                "action_hide_web" -> {
                    // Resets the camera preview and re-sends the info, but only for "hide"
                    // previews.
                    if (previewInfo.backAction == "hide") {
                        resetPreviewState()
                    }
                    return
                }
                else -> {}
            }
        }
        // Echoes the store's response to the page for every event type not handled above.
        sendToWeb(jsonResponse)
    }

    /**
     * Events are dropped without error when no JS handler exists.
     */
    fun sendToWeb(model: Model?) {
        if (jsHandler == null) return
        jsHandler.sendEvent(YouCamEvent(model))
    }

    /**
     * Downloads the pattern if missing, syncs the lip art store items, fetches the pattern's
     * preview info, and applies it on the main thread. A null guid does nothing, and errors are
     * only logged.
     */
    fun applyLipArtFromId(guid: String?) {
        if (guid == null) {
            return
        }
        // The download check and store sync must finish before getPreviewInfo, so the info
        // reflects the downloaded state.
        val download = io.reactivex.Single.fromCallable { isPaletteDownloaded(guid) }
            .flatMapCompletable { isDownloaded: Boolean ->
                downloadIfNeeded(
                    guid,
                    isDownloaded
                )
            }
            .andThen(
                LipArtStoreHelper.syncStoreItems(
                    MakeupItemType.LIP_ART.typeName
                )
            )
        disposables3.add(
            download.andThen(LipArtHelper.getPreviewInfo(guid))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ info: PayloadPreviewInfo -> onLipArtInfoLoaded(this, info) }, { logQueryError(it) })
        )
    }

    /**
     * Only the "LipArt" type builds an apply; other types return without work and report nothing
     * to the page.
     */
    open fun applyLipArtItem(itemId: String, type: String, item: DownloadPreviewItem?) {
        var preLoadSingle: io.reactivex.Single<ListenableFuture<EffectFeature>>? = null
        if (type == "LipArt") {
            preLoadSingle = buildPatternApplyFuture(itemId)
        }
        if (preLoadSingle != null) {
            disposables3.add(
                preLoadSingle
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ future -> onLipArtFuture(this, itemId, item, future, null) }, { e: Throwable ->
                        Log.errorThrowable(TAG, "applyLipArtItem error", e)
                        // A failure while building the configuration is reported to the page only
                        // when the call came from the page.
                        if (item != null) {
                            IAPWebStoreHelper.sendPreviewDownloadResult(item, false)
                        }
                    })
            )
        }
    }

    /**
     * The pattern is built when the Single is subscribed, not when this is called. With two
     * subscribeOn calls, the one nearest the source decides, so the work runs on the database
     * query scheduler.
     */
    fun buildPatternApplyFuture(patternGuid: String): io.reactivex.Single<ListenableFuture<EffectFeature>> {
        return io.reactivex.Single.fromCallable { applyPatternToCamera(patternGuid, this) }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    /**
     * Shows a busy indicator, loads the look on io, and for each result loads and applies its
     * sticker template, reporting the outcome to the page when item is not null. The indicator is
     * closed on the first result or on an error, whichever comes first.
     */
    open fun applyLook(guid: String?, item: DownloadPreviewItem?) {
        var busySession: BusyIndicator? = null
        // Guards against closing the indicator twice when the success and error paths both run.
        var isFirstResult = true
        disposables3.add(
            io.reactivex.Completable.fromAction { busySession = acquireBusyIndicator() }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .andThen(PanelDataCenter.loadLook(guid))
                .subscribe({
                    // the busy indicator only covers the first result
                    if (isFirstResult) {
                        isFirstResult = false
                        busySession?.close()
                    }
                    // The template future's callback runs on the main thread, while the load
                    // itself starts from the io thread of this subscriber.
                    ChainedFuture.wrap(loadLookTemplate(guid)).addCallbackOn(object : FutureCallback<FunStickerTemplate> {
                        override fun onSuccess(template: FunStickerTemplate?) {
                            if (item != null) {
                                IAPWebStoreHelper.sendPreviewDownloadResult(item, true)
                            }
                        }

                        override fun onFailure(t: Throwable) {
                            if (item != null) {
                                IAPWebStoreHelper.sendPreviewDownloadResult(item, false)
                            }
                        }
                    }, CallingThread.MAIN)
                }, { e: Throwable ->
                    Log.errorThrowable(TAG, "applyLook error", e)
                    if (isFirstResult) {
                        isFirstResult = false
                        busySession?.close()
                    }
                    if (item != null) {
                        IAPWebStoreHelper.sendPreviewDownloadResult(item, false)
                    }
                })
        )
    }

    /**
     * Chains the asynchronous sticker load into loadStickerTemplate, so a null template becomes a
     * failed future and a valid one is applied to the camera.
     */
    private fun loadLookTemplate(lookGuid: String?): ListenableFuture<FunStickerTemplate> {
        return ChainedFuture.wrap(
            // the live camera tries the sticker on the one face it tracks
            PanelDataCenter.loadFunStickerAsync(
                lookGuid, 1, NetworkTaskHelper.defaultContext()
            )
        ).transformAsync { template: FunStickerTemplate? -> loadStickerTemplate(this, template) }
    }

    fun applyUnsupportedItem(skuGuid: String?, skuItemGuid: String?) {
        io.reactivex.Single.fromCallable { Unit }
    }

    /**
     * Open so that subclasses can route single-item applies differently; reapplyPreview and
     * several page actions go through here.
     */
    open fun applyItemToCamera(itemId: String) {
        livePreviewCameraCtrl.applyItem(itemId)
    }

    /**
     * Hands over the pending runnable at most once, then re-sends the current info to the page.
     */
    open fun resetPreviewState() {
        livePreviewCameraCtrl.resetPreview(pendingRunnable.getAndSet(null), previewInfo.type)
        updatePreviewInfo(getPreviewInfo())
    }

    /**
     * The current item is re-applied before the reset, so the reset runs with the item already
     * applied.
     */
    open fun refreshAndReset() {
        reapplyPreview()
        resetPreviewState()
    }

    /**
     * Downloads one look of the current collection. A promotion payload whose collection guid
     * matches previewInfo.guid takes priority over the argument metadata. Without any payload it
     * returns without telling the page. The busy indicator is closed in doFinally, which runs on
     * success, error and disposal.
     */
    private fun downloadLookFromCollection(item: DownloadPreviewItem) {
        var packInfo =
            itemMetaData?.payload
        // The first matching promotion wins.
        for (p in IapCategoryPromotionHelper.getPayloadInfos()) {
            if (p.payload.collectionGUID == previewInfo.guid) {
                packInfo = p.payload
                break
            }
        }
        if (packInfo == null) {
            return
        }
        var busySession: BusyIndicator? = null
        Log.debug(
            TAG,
            "collection:" + packInfo.collectionGUID + " , guid" + item.item.guid
        )
        // The indicator is acquired on the main thread before the download is subscribed, so it
        // shows for the whole download.
        disposables3.add(
            io.reactivex.Completable.fromAction { busySession = acquireBusyIndicator() }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .andThen(
                    MakeupCollectionDownloader.downloadItem(
                        packInfo, item.item.guid,
                        YMKDownloadLookEvent.Source.CAM
                    ).observeDefault()
                )
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally { busySession?.close() }
                .subscribe(
                    { a_: Any? -> onLookDownloaded(item, this, a_) },
                    { e: Throwable ->
                        onLookDownloadError(
                            this,
                            item, e
                        )
                    })
        )
    }

    /**
     * Builds the collection preview from the argument metadata, but only when its payload has sub
     * items. collectionTitle and subItems are set at once, while previewInfo is filled later on
     * io. Errors go to the Rx global error handler.
     */
    fun setupMakeupCollection() {
        val metaData = itemMetaData
        if (metaData != null) {
            val payload = metaData.payload
            if (payload != null && !CollectionUtils.isEmpty(payload.subItems)) {
                // buildCollectionInfo runs inside this io-scheduled chain; onCollectionReady runs
                // on the main thread after it.
                disposables3.add(
                    InplaceHelper.fetchMetadataMap(Collections.singletonList(metaData.payload))
                        .flatMap { map -> buildCollectionInfo(this, metaData, map) }
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({ b: Boolean? -> onCollectionReady(this, b) }, io.reactivex.internal.functions.Functions.ERROR_CONSUMER)
                )
                collectionTitle = metaData.payload.title
                subItems = metaData.payload.subItems
            }
        }
    }

    /**
     * Progress is only logged. With no observeOn, the callbacks run on whichever thread
     * LipArtHelper emits from.
     */
    private fun downloadPeltaRel(item: DownloadPreviewItem) {
        disposables3.add(
            LipArtHelper.downloadItemByGuid(item.item.guid) { progress -> logDownloadProgress(progress) }
                .subscribe(
                    { a_: Any? -> onPeltaRelDownloaded(this, item, a_) },
                    { e: Throwable -> onPeltaRelDownloadError(this, item, e) })
        )
    }

    /**
     * Downloads the response's main item if missing and builds the free-try info on the database
     * query scheduler, then pushes and applies it on the main thread.
     */
    fun setupFreeTryPreview(response: FreeTryResponse) {
        disposables3.add(
            io.reactivex.Single.fromCallable { isFreeTryDownloaded(response) }
                .flatMapCompletable { isDownloaded: Boolean -> downloadFreeTryItem(response, isDownloaded) }
                .andThen(io.reactivex.Completable.fromCallable { buildFreeTryInfo(response, this) })
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onFreeTryInfoReady(this) }, { e: Throwable -> logFreeTryError(e) })
        )
    }

    /**
     * Same shape as downloadPeltaRel, but with no progress callback and no camera apply on
     * success.
     */
    private fun downloadLipArt(item: DownloadPreviewItem) {
        disposables3.add(
            LipArtHelper.downloadItemByGuid(item.item.guid, null)
                .subscribe(
                    { a_: Any? -> onLipArtDownloaded(item, this, a_) },
                    { e: Throwable -> onLipArtDownloadError(this, item, e) })
        )
    }

    /**
     * Chooses the message: a missing template on a live activity gets the item-does-not-exist
     * text; otherwise the text depends on whether the network is available. The dialog shows only
     * while the activity is alive.
     */
    fun showErrorDialog(e: Throwable) {
        val msg: String
        msg = if (e is YMKNetworkAPI.TemplateNotFoundException && HangupListeners.isActivityAlive(
                activity
            )
        ) {
            ResUtils.getString(R.string.common_error_item_does_not_exist)
        } else {
            if (!YMKNetworkAPI.isNetworkAvailable()) ResUtils.getString(
                R.string.network_not_available
            ) else ResUtils.getString(R.string.network_unstable)
        }
        if (!StringUtils2.isEmpty(msg)
            && HangupListeners.isActivityAlive(activity)
        ) {
            AlertDialog.Builder(activity!!)
                .setNoTitle().setMessage(msg).setPositiveButton(R.string.dialog_Ok, null).show()
        }
    }

    /**
     * Used for failed deep link setup. Pressing OK sets RESULT_OK and finishes the activity.
     * Nothing shows unless both fragment and activity are alive.
     */
    fun showErrorAlert() {
        if (HangupListeners.allOf(HangupListeners.fragmentAlive(this), HangupListeners.activityAlive(activity))
                .isAlive) {
            AlertDialog.Builder(activity!!)
                .setNoTitle()
                .setMessage(R.string.more_error)
                .setPositiveButton(R.string.dialog_Ok,
                    { _, _ ->
                        val activity = activity
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    })
                .show()
        }
    }

    /**
     * Same flow as showErrorAlert, with the purchase success message.
     */
    fun showPurchaseSuccess() {
        if (HangupListeners.allOf(HangupListeners.fragmentAlive(this), HangupListeners.activityAlive(activity))
                .isAlive
        ) {
            AlertDialog.Builder(activity!!)
                .setNoTitle()
                .setMessage(R.string.purchased_successfully)
                .setPositiveButton(R.string.dialog_Ok,
                    { _, _ ->
                        val activity = activity
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    })
                .show()
        }
    }

    /**
     * Only purchased decides whether anything is shown.
     */
    fun onPurchaseFinished(success: Boolean, purchased: Boolean) {
        if (purchased) {
            showPurchaseSuccess()
        }
    }

    /**
     * baseSupport comes from the host's support when the host is a BaseFragmentActivity, otherwise
     * from a new Support for the activity. isFromLiveCamera is updated only for a live
     * BaseFragmentActivity host. collectionTextView is looked up here because the view exists by
     * this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.debug(TAG, "onActivityCreated")
        if (activity is BaseFragmentActivity) {
            baseSupport = (activity as BaseFragmentActivity).support
            if (HangupListeners.isActivityAlive(activity)) {
                isFromLiveCamera = CameraCtrl.isLaunchedFromLiveCamera(
                    (activity as BaseFragmentActivity).intent
                )
            }
        } else {
            baseSupport = BaseFragmentActivity.Support(activity!!)
        }
        // view is null when inflation failed in onCreateView, and the field then stays null.
        collectionTextView = view?.findViewById(R.id.collectionText)
    }

    /**
     * The helpers are created before handleDeeplinkArgs because the deep link paths call
     * loadUrlWithUtm, which resets freeTrialPurchaseHelper. The source is read afterwards, so only
     * the final loadUrlWithUtm carries utm_source.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.debug(TAG, "onCreate")
        iapUtils = IAPUtils()
        freeTrialPurchaseHelper = PurchaseHelper()
        handleDeeplinkArgs()
        if (arguments != null) {
            // A key stored with a null value is logged and leaves utmSource2 empty.
            if (arguments!!.containsKey("UTM_SOURCE")) {
                val source = arguments!!.getString("UTM_SOURCE")
                if (source != null) {
                    utmSource2 = source
                } else {
                    Log.error(TAG, "utm source is null!!, please check why put null in source parameter")
                }
            }
        }
        loadUrlWithUtm()
    }


    /**
     * A failed inflation returns a null view instead of throwing, so the fragment shows nothing
     * and view lookups return null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.debug(TAG, "onCreateView")
        val parent = try {
            inflater.inflate(
                R.layout.live_preview_webview_fragment_layout, container, false
            )
        } catch (tr: Throwable) {
            null
        }
        return parent
    }

    /**
     * Called by WebViewFragment to install the client; the view passed in is not used directly.
     */
    override fun attachWebViewClient(view: WebView) {
        webView.webViewClient = webViewClient5
    }

    override fun createJsInterface(webView: WebView): WebViewFragment.WebJsInterface {
        return JsInterface(this)
    }

    /**
     * Any failure in either deep link download path ends with the alert that finishes the
     * activity.
     */
    private fun onPurchaseQueryError(e: Throwable) {
        showErrorAlert()
    }

    /**
     * Selects the first entry within itemSize whose guid matches; with no match, the selection is
     * unchanged.
     */
    private fun selectItemByGuid(itemGuid: String) {
        if (CollectionUtils.isEmpty(previewInfo.itemList)) {
            return
        }
        for (i in 0 until previewInfo.itemSize) {
            if (itemGuid == previewInfo.itemList[i].guid) {
                previewInfo.selectedIndex = i
                return
            }
        }
    }

    /**
     * Updates only the first matching entry; an unknown guid leaves the list as it is.
     */
    fun markItemDownloaded(itemGuid: String) {
        if (CollectionUtils.isEmpty(previewInfo.itemList)) {
            return
        }
        for (item in previewInfo.itemList) {
            if (itemGuid == item.guid) {
                item.download = "downloaded"
                return
            }
        }
    }

    /**
     * Re-runs the type dispatch for the page's current selection rather than the loader's
     * selectedIndex field.
     */
    fun reapplySelectedIndex() {
        applyEffectAtIndex(previewInfo.selectedIndex)
    }

    /**
     * Without a TRY_MAKEUP_COLLECTION link, the arguments go through applyFromBundle. With a link,
     * a guid parameter starts a collection download, a DlUrl parameter starts a look download, and
     * a link with neither throws. Every exception is logged and shown with showErrorAlert.
     */
    fun handleDeeplinkArgs() {
        if (arguments == null) return
        val deepLinkUri = arguments?.getString("TRY_MAKEUP_COLLECTION")
        if (TextUtils.isEmpty(deepLinkUri)) {
            applyFromBundle(arguments)
            return
        }
        try {
            val uri = Uri.parse(deepLinkUri)
            val collectionGuid = uri.getQueryParameter("guid")
            val downloadUrl = uri.getQueryParameter("DlUrl")
            val lookGuid = uri.getQueryParameter("LkGuid")
            val packGuid = uri.getQueryParameter("packGuid")
            val bgGuid = uri.getQueryParameter("bgGuid")
            // guid takes precedence over DlUrl when both are present.
            if (!TextUtils.isEmpty(collectionGuid)) {
                applyDeeplinkCollection(collectionGuid, lookGuid)
            } else if (!TextUtils.isEmpty(downloadUrl)) {
                applyDownloadDeeplink(lookGuid, downloadUrl, packGuid, bgGuid)
            } else {
                throw IllegalArgumentException(
                    "Deeplink didn't contain collection guid or download url! " +
                            "deeplink=$deepLinkUri"
                )
            }
        } catch (th: Throwable) {
            Log.errorThrowable(TAG, "apply from deeplink failed", th)
            showErrorAlert()
        }
    }

    /**
     * Waits for readySubject, shows a busy indicator, requests the collection, and downloads one
     * of its looks. Only the first purchase in the response is used. The requested look is
     * downloaded if it is listed, otherwise the first sub item. On success the original lookGuid
     * is passed on, not the fallback guid.
     */
    fun applyDeeplinkCollection(collectionGuid: String?, lookGuid: String?) {
        loadUrlWithUtm()
        var busySession: BusyIndicator? = null
        val itemMetaData = ItemMetaData()
        disposables3.add(readySubject
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                busySession = baseSupport.showBusyIndicator(0L, 0, 0L)
            }
            .andThen(Factory.CollectionRequest(Collections.singletonList(collectionGuid)).execute()
                .flatMap { response ->
                    itemMetaData.payload = response.purchases[0].payload
                    var guid = lookGuid
                    // A null lookGuid becomes the string "null" here, but the isEmpty check below
                    // still triggers the fallback.
                    val subItem = response.purchases[0].payload.findSubItem(guid.toString())
                    // fall back to the first look when the requested one is missing
                    if (StringUtils2.isEmpty(guid) || subItem == null) {
                        // For example, a missing LkGuid with sub items [A, B] downloads A.
                        guid = response.purchases[0].payload.subItems[0].guid
                    }
                    val payload = response.purchases[0].payload
                    val task = MakeupCollectionDownloader.downloadItem(
                        payload, guid!!,
                        YMKDownloadLookEvent.Source.CAM
                    )
                    // Kept so that onDestroy can cancel the download while it runs.
                    currentTask = task
                    task?.observeDefault()
                })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally {
                // The task reference and busy indicator are released on the main thread on
                // success, error and disposal.
                currentTask = null
                busySession?.close()
            }
            .subscribe(
                { o: Any? -> onCollectionDownloaded(lookGuid, itemMetaData, this, o) },
                { e: Throwable ->
                    onPurchaseQueryError(
                        e
                    )
                })
        )
    }

    /**
     * Both lookGuid and downloadUrl are required; the exception goes to handleDeeplinkArgs, which
     * shows the error alert. The downloader is built at once, but its fetch starts only after
     * readySubject completes. A successful download becomes a single-look preview.
     */
    fun applyDownloadDeeplink(lookGuid: String?, downloadUrl: String?, packGuid: String?, bgGuid: String?) {
        if (lookGuid == null || downloadUrl == null) {
            throw IllegalArgumentException()
        }
        loadUrlWithUtm()
        var busySession: BusyIndicator? = null
        currentDownloadTask = DownloadMakeupHelper.TemplateDownloaderBuilder.create(downloadUrl, lookGuid)
            .packGuid(packGuid)
            .backgroundGuid(bgGuid)
            .priority(NetworkTaskManager.TaskPriority.HIGH)
            .sourceType(YMKPrimitiveData.SourceType.MAKEUP_PREMIUM)
            .build()
        // The busy indicator appears only when the fragment has resumed, right before the fetch
        // starts.
        disposables3.add(readySubject
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                busySession = baseSupport.showBusyIndicator(0L, 0, 0L)
            }
            .andThen(currentDownloadTask!!.fetch(true))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally {
                currentDownloadTask = null
                busySession?.close()
            }
            .subscribe(
                { o: String? -> onDeeplinkDownloaded(this, lookGuid) },
                { e: Throwable ->
                    onPurchaseQueryError(
                        e
                    )
                })
        )
    }

    /**
     * Makes the given info the current preview and sends it to the page as an "nf.preview.info"
     * event. The title changes only while the fragment is added and the info has a title. The
     * collection text is visible only for "MakeupCollection" and hidden for every other type. The
     * log shows the fragment's selectedIndex field, not the info's.
     */
    fun updatePreviewInfo(previewInfo: PayloadPreviewInfo) {
        Log.debug(
            TAG,
            "updatePreviewInfo selectedIndex: $selectedIndex"
        )
        itemSize = previewInfo.itemSize
        if (isAdded && !TextUtils.isEmpty(previewInfo.contentTitle)) {
            collectionTitle = previewInfo.contentTitle
            collectionTextView?.text = collectionTitle
        }
        collectionTextView?.visibility = if (previewInfo.type == "MakeupCollection") View.VISIBLE else View.GONE
        val request = BCEventAppRequest()
        request.eid = "nf.preview.info"
        request.payload = previewInfo
        // Stored before logPreviewEvent because that method reads this.previewInfo.
        this.previewInfo = previewInfo
        logPreviewEvent()
        sendToWeb(request)
    }

    /**
     * Closes the JS bridge, disposes every subscription, unregisters the store listener, releases
     * the IAP utilities and cancels a running collection download. The template downloader is only
     * dropped; its disposed subscription ends the fetch.
     */
    override fun onDestroy() {
        Log.debug(TAG, "onDestroy")
        jsHandler?.close()
        disposables3.dispose()
        IAPWebStoreHelper.removeWebStoreListener(this)
        iapUtils.release()
        currentTask?.cancel()
        currentDownloadTask = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        Log.debug(TAG, "onPause")
        webView?.onPause()
    }

    /**
     * The listener is registered before the subject completes, so events from the resumed page are
     * received. Deep link chains waiting on readySubject start on the first resume; later
     * onComplete calls have no effect. When the live preview is ready, the current item is
     * re-applied, the camera is reset with no runnable, and previewInfo is emptied.
     */
    override fun onResume() {
        Log.debug(TAG, "onResume")
        IAPWebStoreHelper.addWebStoreListener(this)
        super.onResume()
        readySubject.onComplete()
        if (isLivePreviewReady) {
            // Cleared first, so resetPreviewState inside refreshAndReset passes a null runnable.
            pendingRunnable.set(null)
            refreshAndReset()
            // The page received the old info from resetPreviewState just before this; the empty
            // info makes isSubscriptionActive false until a new preview is built.
            previewInfo = PayloadPreviewInfo()
        } else if (isSubscriptionActive) {
            // With a subscription but no ready camera, only the selected item is re-applied, with
            // no reset.
            reapplyPreview()
        }
    }
}
