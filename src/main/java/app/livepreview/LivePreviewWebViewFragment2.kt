/*
 * Applies looks and lip art items chosen in the live preview to the edit view activity and reports
 * each outcome through IAPWebStoreHelper. applyLipArtItem builds makeup settings on the query
 * scheduler and hands a style task to the activity. applyLook fetches look data on an IO thread,
 * downloads its effects, loads and scales the look, then applies it through Stylist. Both paths
 * store the new settings as the StatusManager data edit center on success. The other overrides
 * forward preview state to editViewActivity, which must be assigned before any of them run.
 */
package app.livepreview

import android.text.TextUtils
import app.editflow.Session
import app.ids.YmkDatabase
import app.util.CollectionUtils
import app.util.HangupListeners
import app.futures.ChainedFuture
import app.futures.DefaultFutureCallback
import app.futures.FutureCallbacks
import app.content.LookApplyHelper
import rx.ErrorConsumers
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick.LipstickPanel
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.google.common.util.concurrent.FutureCallback
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.functions.Consumer
import io.reactivex.Single
open class LivePreviewWebViewFragment2 : LivePreviewWebViewFragment() {

    override fun applyLipArtItem(itemGuid: String, contentType: String, previewDownloadItem: IAPStruct.DownloadPreviewItem?) {
        // Only the "LipArt" content type produces work. Any other type leaves this null, so
        // nothing is applied and no result is sent.
        val makeupStateObservable: Single<MakeupLookSettings>? = when (contentType) {
            "LipArt" -> fetchMakeupState(itemGuid)
            else -> null
        }
        makeupStateObservable?.let {
            // Results are observed on the main thread, and the subscription is kept in
            // disposables. The two-argument subscribe receives either the settings or the error.
            disposables.add(it.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe { makeupState, e ->
                        if (e != null) {
                            previewDownloadItem?.let { IAPWebStoreHelper.sendPreviewDownloadResult(it, false) }
                            return@subscribe
                        }
                        // The task info asks for a preview refresh and a makeup apply, marked as
                        // lip art.
                        val editTaskInfo = BeautifierTaskInfo.builder()
                                .refreshPreview()
                                .applyMakeup()
                                .forLipArt()
                                .build()

                        // Combines the new settings with the current Stylist setting and forces
                        // the apply.
                        val task = Stylist.StyleTask.StyleTaskBuilder(makeupState, editTaskInfo)
                                .withSetting(Stylist.getInstance().currentSetting)
                                .setForceApply(true)
                                .build()

                        // Callbacks run on the main thread. On success the settings become the
                        // data edit center before the look name change is announced and the result
                        // is reported as true.
                        ChainedFuture.wrap(this@LivePreviewWebViewFragment2.editViewActivity.applyStyle(task))
                                .addCallbackOn(object : FutureCallback<BeautifierTaskInfo> {
                                    override fun onSuccess(result: BeautifierTaskInfo?) {
                                        StatusManager.getDefault().setDataEditCenter(makeupState)
                                        this@LivePreviewWebViewFragment2.editViewActivity.onLookNameChanged(itemGuid)
                                        previewDownloadItem?.let { IAPWebStoreHelper.sendPreviewDownloadResult(it, true) }
                                    }

                                    override fun onFailure(t: Throwable) {
                                        previewDownloadItem?.let { IAPWebStoreHelper.sendPreviewDownloadResult(it, false) }
                                    }
                                }, CallingThread.MAIN)
                    })
        }
    }

    override fun reapplyPreview() {
        // Does nothing when no item is current.
        currentItemGuid?.let {
            editViewActivity.onLookNameChanged(it)
        }
    }

    override fun applyLook(lookGuid: String?, previewDownloadItem: IAPStruct.DownloadPreviewItem?) {
        var _bAutoRelease: Session? = null
        // _bAutoRelease holds the busy indicator session. It is acquired on the main thread, then
        // work moves to the IO scheduler, where getLook runs and where the success consumer is
        // called. It is closed on the not-alive, success, failure and error paths below.
        this.disposables.add(io.reactivex.Completable.fromAction { _bAutoRelease = acquireBusyIndicator() }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .andThen(Single.fromCallable { PanelDataCenter.getLook(lookGuid) })
                .subscribe(Consumer<YMKPrimitiveData.LookData> { look ->
                            if (!HangupListeners.isActivityAlive(editViewActivity)) {
                                previewDownloadItem?.let { IAPWebStoreHelper.sendPreviewDownloadResult(it, false) }
                                _bAutoRelease?.close()
                                return@Consumer
                            }

                            // Set by the second transform and read later in onSuccess, so the
                            // settings that were applied are the ones stored afterwards.
                            var makeupState: MakeupLookSettings? = null

                            // Chain order: download the look's effects, load the original look by
                            // the downloaded item's id, scale it to the default intensity, then
                            // apply it. Each step receives the previous step's result.
                            val future = ChainedFuture.wrap(DownloadMakeupHelper.downloadEffects(look))
                                    .transformAsync { LookApplyHelper.loadOriginalLookAsync(it?.getId()) }
                                    .transformAsync {
                                        val lookConfig = LookApplyHelper.LookConfig.newBuilder()
                                                .categoryId(editViewActivity.getLookCategory()?.id)
                                                .build()
                                        // The intensity is the default for the activity's current
                                        // look category. A null category id is passed on as is.
                                        val intensity = LookApplyHelper.getDefaultIntensity(lookConfig)
                                        makeupState = LookApplyHelper.copyLookWithIntensity(it, intensity)
                                        val editTaskInfo = BeautifierTaskInfo.builder()
                                                .applyMakeup()
                                                .lookGuid(lookGuid)
                                                .refreshPreview()
                                                .build()
                                        Stylist.getInstance().applyLook(Stylist.StyleTask.StyleTaskBuilder(makeupState!!, editTaskInfo).build())

                                    }

                            // Only deliver the result while both this fragment and the activity are still alive
                            val alive = HangupListeners.allOf(HangupListeners.fragmentAlive(this@LivePreviewWebViewFragment2), HangupListeners.activityAlive(editViewActivity))


                            // The activity tracks the future until cleanup untracks it.
                            editViewActivity.track(future)
                            FutureCallbacks.addCallbackOn(
                                    future,
                                    HangupListeners.filterFutureAction(alive, object : DefaultFutureCallback<BeautifierTaskInfo>() {
                                        override fun onSuccess(result: BeautifierTaskInfo?) {
                                            Log.debug("LivePreviewWebViewFragment", "apply look success")

                                            // Copies the current data edit center's source id onto
                                            // the new settings and into EventHelper before
                                            // replacing it, so the source id carries over to the
                                            // applied look.
                                            val value = StatusManager.getDefault().getDataEditCenter()
                                            makeupState?.setSourceId(value.getSourceId())
                                            EventHelper.setSourceId(value.getSourceId())
                                            StatusManager.getDefault().setDataEditCenter(makeupState)

                                            // The image and panel are refreshed only after the
                                            // data edit center is replaced, so they read the new
                                            // settings.
                                            editViewActivity.refreshImage()
                                            editViewActivity.refreshPanel()
                                            if (previewDownloadItem != null) {
                                                IAPWebStoreHelper.sendPreviewDownloadResult(previewDownloadItem, true)
                                            }

                                            _bAutoRelease?.close()

                                        }

                                        override fun onFailure(t: Throwable) {
                                            Log.errorThrowable("LivePreviewWebViewFragment", "apply look failed", t)

                                            if (previewDownloadItem != null) {
                                                IAPWebStoreHelper.sendPreviewDownloadResult(previewDownloadItem, false)
                                            }

                                            _bAutoRelease?.close()
                                        }

                                        override fun cleanup() {
                                            editViewActivity.untrack(future)
                                        }
                                    }), CallingThread.MAIN)
                        }, Consumer<Throwable> { t ->
                            ErrorConsumers.ERROR_LOGGER.accept(t)
                            // Errors raised before the chain starts, such as from getLook, are
                            // logged, reported false, and release the indicator.
                            previewDownloadItem?.let { IAPWebStoreHelper.sendPreviewDownloadResult(it, false) }
                            _bAutoRelease?.close()
                        }))
    }

    override fun refreshAndReset() {
        // The current item is re-announced before the pending action is handed over and the
        // preview info updated.
        reapplyPreview()
        resetPreviewState()

    }

    override fun resetPreviewState() {
        // getAndSet(null) hands the pending action over once and clears it, so a second call
        // passes null.
        editViewActivity.setPendingAction(pendingRunnable.getAndSet(null))

        updatePreviewInfo(previewInfo)
    }

    override val isLivePreviewReady: Boolean
        get() {
        // All three must hold: the purchase state check passes, the preview type is non-empty, and
        // the activity has preview info. The && operator stops at the first false.
        return IAPInfo.getInstance().checkPurchaseState() && !TextUtils.isEmpty(previewInfo.type)
                && editViewActivity.hasPreviewInfo()
    }

    override fun applyItemToCamera(itemGuid: String) {
        editViewActivity.onLookNameChanged(itemGuid)
    }

    override fun resetCameraPreview() {
        // Clears any pending action on the activity.
        editViewActivity.setPendingAction(null)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * As a lateinit property, any read before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editViewActivity: EditViewActivity

    /**
     * buildMakeupState reads panel data, so the chain is given YmkDatabase.queryScheduler for
     * that work.
     */
    private fun fetchMakeupState(itemGuid: String): Single<MakeupLookSettings> {
        // fromCallable defers buildMakeupState until subscription, so nothing is read until
        // applyLipArtItem subscribes.
        return Single.fromCallable { buildMakeupState(itemGuid) }
                .subscribeOn(YmkDatabase.queryScheduler)

    }

    companion object {
        private fun buildMakeupState(itemGuid: String): MakeupLookSettings {
            val DataEditCenter = StatusManager.getDefault().getDataEditCenter()
            // Starts from settings built on the current data edit center. When the item has no
            // names, these are returned unchanged.
            val makeupState = MakeupLookSettings(DataEditCenter)
            val names = PanelDataCenter.getNamesForItem(itemGuid)
            if (CollectionUtils.isEmpty<String>(names)) {
                return makeupState
            }
            // Only the first name is used. With names ["n1","n2"], n1 picks the beauty group and
            // file path, and n2 is ignored.
            val beautyName = names[0]
            val catGuid = PanelDataCenter.getBeautyGroup(beautyName)
            val assetPath = PanelDataCenter.getFilePathForItem(itemGuid, beautyName)?.id
            // The group, item GUID, asset path (which may be null) and makeupState go to
            // LipstickPanel.applyEffects, and the same makeupState object is returned.
            LipstickPanel.applyEffects(catGuid, itemGuid, assetPath, makeupState)
            return makeupState
        }
    }

}
